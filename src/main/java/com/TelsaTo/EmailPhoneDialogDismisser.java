package com.TelsaTo;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.g_2;

class EmailPhoneDialogDismisser implements b_2 {
    final ViewInputEmailPhone owner;

    EmailPhoneDialogDismisser(final ViewInputEmailPhone view) {
        owner = view;
    }

    @Override
    public void a(g_2 result) {
        if (result.a() == 0 && owner.paymentDialog != null
                && owner.paymentDialog.isShowing()) {
            owner.paymentDialog.dismiss();
        }
    }
}
