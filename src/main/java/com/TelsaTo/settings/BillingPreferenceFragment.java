/*
 * Abstract preference fragment that installs a new empty PreferenceScreen when created and
 * attaches it, with the Activity, to a PreferenceHelper. It forwards sku and token resource ids to
 * that helper and asks it to refresh on every resume.
 */
package com.TelsaTo.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

// Base fragment that builds an empty preference screen and hands it to a helper.
public abstract class BillingPreferenceFragment extends PreferenceFragment {
    private final PreferenceHelper state = new PreferenceHelper();
    public void setSkuFromResource(int resourceId) { state.setSkuFromResource(resourceId); }
    public void setTokenFromResource(int resourceId) { state.setTokenFromResource(resourceId); }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(activity));
        // Runs after setPreferenceScreen, so the helper receives the screen that was just
        // installed.
        state.attach(activity, getPreferenceScreen());
    }
    @Override
    public void onResume() {
        super.onResume();
        state.refresh();
    }
}
