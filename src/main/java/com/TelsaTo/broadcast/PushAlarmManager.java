package com.TelsaTo.broadcast;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class PushAlarmManager extends IntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        // On each intent it drops the wake lock that the push handling acquired.
        Log.e("", "AlarmManager");
        WakeLockManager.releaseWakeLock();
    }

    /**
     * Passes null as the worker thread name to IntentService. Public, as Android creates the
     * service through it.
     */
    public PushAlarmManager() {
        super(null);
    }


}
