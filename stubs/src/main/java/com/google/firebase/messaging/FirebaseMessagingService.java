/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. There is no push server
 * here. A push arrives as it does from the platform: the service is started with a
 * com.google.firebase.MESSAGING_EVENT intent whose extras are the message; it is handed to
 * onMessageReceived on a worker thread, one message at a time, and the service stops when done.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FirebaseMessagingService");
        t.setDaemon(true);
        return t;
    });

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            worker.execute(() -> {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
                stopSelf(startId);
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
