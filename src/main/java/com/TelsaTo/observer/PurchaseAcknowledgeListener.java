package com.TelsaTo.observer;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    final IntroWeb owner;

    PurchaseAcknowledgeListener(final IntroWeb view) {
        owner = view;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == 0 && owner.exitConfirmDialog != null
                && owner.exitConfirmDialog.isShowing()) {
            owner.exitConfirmDialog.dismiss();
        }
    }
}
