package com.TelsaTo.settings;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceScreen;

/**
 * Fills the billing preference screen: one entry whose title is the subscription (SKU) text and
 * whose summary is the token text, both taken from the resources the fragment names.
 */
class PreferenceHelper {

    private int skuResId = 0;
    private int tokenResId = 0;
    private Activity activity;
    private Preference entry;

    void setSkuFromResource(int resourceId) {
        skuResId = resourceId;
    }

    void setTokenFromResource(int resourceId) {
        tokenResId = resourceId;
    }

    void attach(Activity activity, PreferenceScreen screen) {
        this.activity = activity;
        entry = new Preference(activity);
        screen.addPreference(entry);
        refresh();
    }

    // Does nothing before attach; the resource ids may be set or changed at any time.
    void refresh() {
        if (entry == null) {
            return;
        }
        entry.setTitle(skuResId != 0 ? activity.getString(skuResId) : "");
        entry.setSummary(tokenResId != 0 ? activity.getString(tokenResId) : "");
    }
}
