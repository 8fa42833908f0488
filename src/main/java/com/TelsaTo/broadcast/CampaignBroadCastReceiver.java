/*
 * Forwards each received broadcast unchanged to the analytics library's CampaignTrackingReceiver.
 */
package com.TelsaTo.broadcast;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignBroadCastReceiver extends CampaignTrackingReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	super.onReceive(context, intent);
    }

}
