/*
 * Closes the owner's purchase dialog once a purchase acknowledgment returns response code 0 (OK);
 * any other code leaves the dialog open.
 */
package com.TelsaTo;

import android.app.Dialog;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class BillingDismissListener implements AcknowledgePurchaseResponseListener {
	final Confirm_email_input owner;
	
	BillingDismissListener(Confirm_email_input owner) {
		this.owner = owner;
	}

	@Override
	public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
		if(responseCode.getResponseCode() != 0)
			return;
		Dialog dialog = owner.purchaseDialog;
		// Dismisses only a dialog that exists and is still showing.
		if (dialog != null && dialog.isShowing()) {
	        owner.purchaseDialog.dismiss();
	    }
	}
}
