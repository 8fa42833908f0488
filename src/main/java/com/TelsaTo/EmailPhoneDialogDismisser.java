/*
 * Billing acknowledgement callback that dismisses the owning ViewInputEmailPhone's paymentDialog,
 * but only when the response code is 0 and the dialog exists and is still showing; any other
 * result leaves it open.
 */
package com.TelsaTo;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class EmailPhoneDialogDismisser implements AcknowledgePurchaseResponseListener {
    final ViewInputEmailPhone owner;

    EmailPhoneDialogDismisser(final ViewInputEmailPhone view) {
        owner = view;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == 0 && owner.paymentDialog != null
                && owner.paymentDialog.isShowing()) {
            owner.paymentDialog.dismiss();
        }
    }
}
