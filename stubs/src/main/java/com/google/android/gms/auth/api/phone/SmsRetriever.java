/*
 * Stand-in for Google Play services' SMS Retriever API (play-services-auth-api-phone). This
 * machine has no Play services: the retriever starts and listens, and an SMS reaches the app as
 * the platform delivers it, the android.provider.Telephony.SMS_RECEIVED broadcast with its
 * "pdus" extra, which the app's broadcast.SMSReceiver reads.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
