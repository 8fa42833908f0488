/*
 * Acknowledgement callback for ViewPinCheckLoadData: when the response code is 0 and
 * loadingHandler is non-null and showing, it dismisses loadingHandler. Any other code, or a hidden
 * or missing dialog, leaves things unchanged.
 */
package com.TelsaTo;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class PinCheckLoadDataDismisser implements AcknowledgePurchaseResponseListener {
    final ViewPinCheckLoadData owner;

    PinCheckLoadDataDismisser(final ViewPinCheckLoadData view) {
        owner = view;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == 0 && owner.loadingHandler != null
                && owner.loadingHandler.isShowing()) {
            owner.loadingHandler.dismiss();
        }
    }
}
