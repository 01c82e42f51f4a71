/*
 * Stand-in for the PayPal Mobile Payments Library's checkout screen (billing service). It
 * answers unpaid (RESULT_CANCELED); only a test's own call to answerPaid makes the next checkout
 * answer paid, with that transaction id.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PayPalActivity extends Activity {

	private static Context instance;
	private static String paidTransactionId;

	public static Context getInstance() {
		return instance;
	}

	/** For tests only: the next checkout answers paid with this transaction id. */
	public static synchronized void answerPaid(String transactionId) {
		paidTransactionId = transactionId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		String transactionId;
		synchronized (PayPalActivity.class) {
			transactionId = paidTransactionId;
			paidTransactionId = null;
		}
		if (transactionId != null && getIntent().getSerializableExtra("com.paypal.android.PAYPAL_PAYMENT") != null) {
			setResult(RESULT_OK, new Intent().putExtra("com.paypal.android.TRANSACTION_ID", transactionId));
		} else {
			setResult(RESULT_CANCELED);
		}
		// Finishes at once, showing nothing; the library's checkout shows PayPal's screens for the
		// buyer to log in and pay.
		finish();
	}
}
