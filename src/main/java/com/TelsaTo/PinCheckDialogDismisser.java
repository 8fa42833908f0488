package com.TelsaTo;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.g_2;

class PinCheckDialogDismisser implements b_2 {
    final ViewPinCheck owner;

    PinCheckDialogDismisser(final ViewPinCheck view) {
        owner = view;
    }

    @Override
    public void a(g_2 result) {
        if (result.a() == 0 && owner.popupDialog != null
                && owner.popupDialog.isShowing()) {
            owner.popupDialog.dismiss();
        }
    }
}
