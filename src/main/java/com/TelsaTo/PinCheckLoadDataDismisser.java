package com.TelsaTo;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.g_2;

class PinCheckLoadDataDismisser implements b_2 {
    final ViewPinCheckLoadData owner;

    PinCheckLoadDataDismisser(final ViewPinCheckLoadData view) {
        owner = view;
    }

    @Override
    public void a(g_2 result) {
        if (result.a() == 0 && owner.loadingHandler != null
                && owner.loadingHandler.isShowing()) {
            owner.loadingHandler.dismiss();
        }
    }
}
