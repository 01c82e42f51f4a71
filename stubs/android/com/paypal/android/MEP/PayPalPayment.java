/*
 * Stand-in for the PayPal Mobile Payments Library's payment description (billing service).
 */
package com.paypal.android.MEP;

import java.io.Serializable;

/**
 * Keeps a payment's amount, currency, recipient and other details through setters; nothing here
 * reads them back.
 */
public class PayPalPayment implements Serializable {
	private static final long serialVersionUID = 1L;

	private float amount;
	private String currency;
	private String recipient;
	private String merchantName;
	private String itemDescription;
	private String customID;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}
}
