package com.TelsaTo;

import android.app.Dialog;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.g_2;

/**
 * Callback from the billing client that closes the owner's purchase dialog.
 */
class BillingDismissListener implements b_2 {
	final Confirm_email_input owner;
	
	BillingDismissListener(Confirm_email_input owner) {
		this.owner = owner;
	}

	@Override
	public void a(g_2 responseCode) {
		// Any response code other than 0 leaves the dialog open.
		if(responseCode.a() != 0)
			return;
		Dialog dialog = owner.purchaseDialog;
		// Skips the dismiss when the dialog was never created or is already closed.
		if (dialog != null && dialog.isShowing()) {
	        owner.purchaseDialog.dismiss();
	    }
	}
}
