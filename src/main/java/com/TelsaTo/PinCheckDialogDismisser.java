/*
 * Acknowledgement callback for ViewPinCheck: on response code 0 it dismisses the owner's
 * popupDialog if that dialog is set and showing; otherwise it does nothing, so the dialog stays
 * up.
 */
package com.TelsaTo;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class PinCheckDialogDismisser implements AcknowledgePurchaseResponseListener {
    final ViewPinCheck owner;

    PinCheckDialogDismisser(final ViewPinCheck view) {
        owner = view;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == 0 && owner.popupDialog != null
                && owner.popupDialog.isShowing()) {
            owner.popupDialog.dismiss();
        }
    }
}
