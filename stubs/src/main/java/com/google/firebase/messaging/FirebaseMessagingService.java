/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), which is
 * not served and has no Firebase backend to deliver messages. A message reaches the service as an
 * intent started on it whose extras are the message's data (as the system hands it over); the
 * service passes it to onMessageReceived on a worker thread, off the main thread, and then stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called on a worker thread for each message delivered to the service. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(new RemoteMessage(extras));
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
