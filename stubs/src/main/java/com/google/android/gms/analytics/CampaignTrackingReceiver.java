/*
 * Stand-in for Google Analytics' CampaignTrackingReceiver (play-services-analytics), which reads
 * the install referrer of a com.android.vending.INSTALL_REFERRER broadcast for campaign reports.
 * There is no analytics service here: the referrer is only logged.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTrackingReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
