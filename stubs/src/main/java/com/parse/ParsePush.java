/*
 * Stand-in for com.parse.ParsePush (Parse Android SDK). Parse push needs a Parse server and the
 * app never initializes Parse, so nothing of it can run here. Subscribing and unsubscribing
 * change the channels of the current installation (kept in memory, see ParseInstallation); the
 * callback then follows on the main looper, as the SDK delivers it once the installation is saved.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

public class ParsePush {

    private ParsePush() {
    }

    public static void subscribeInBackground(String channel, SaveCallback callback) {
        ParseInstallation.getCurrentInstallation().subscribe(channel);
        done(callback);
    }

    public static void unsubscribeInBackground(String channel, SaveCallback callback) {
        ParseInstallation.getCurrentInstallation().unsubscribe(channel);
        done(callback);
    }

    private static void done(final SaveCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
