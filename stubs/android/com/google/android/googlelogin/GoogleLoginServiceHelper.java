/*
 * Stand-in for the Google account helper (sign-in service). getAccount opens this screen for a
 * result, which hands back the names of the device's accounts (Android's AccountManager) as the
 * String[] extra "accounts".
 */
package com.google.android.googlelogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleLoginServiceHelper extends Activity {

	/**
	 * `requireGoogle` is ignored, so accounts of every type are named, not only Google ones.
	 */
	public static void getAccount(Activity activity, int requestCode, boolean requireGoogle) {
		activity.startActivityForResult(new Intent(activity, GoogleLoginServiceHelper.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccounts();
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		setResult(RESULT_OK, new Intent().putExtra("accounts", names));
		finish();
	}
}
