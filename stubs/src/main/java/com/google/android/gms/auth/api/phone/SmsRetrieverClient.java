/*
 * Stand-in for Google Play services' SmsRetrieverClient: starting the retriever succeeds (see
 * SmsRetriever for how an SMS then reaches the app).
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
