/*
 * Reacts to connectivity broadcasts by checking the hotspot status again and telling the user or
 * the main screen when it changes. onReceive only hands off to checkStatus, which runs serially in
 * the background, asks PrimeApplication for the status while on Wi-Fi, and treats any other
 * network as 0. A notification is posted only when the app is not in the foreground and the status
 * has just become 1 or 2. The shared observable is told when the status changed and the main
 * activity is in front, and the result is then stored as the application's last status.
 */
package br.com.ixnorio.primespotcity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Utils.MyObservable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class WifiChangeReceiver extends BroadcastReceiver {

    /**
     * Read when the receiver is built; PrimeApplication registers the receiver after setting its
     * singleton, so the value is set by then.
     */
    PrimeApplication app = PrimeApplication.getInstance();
    /**
     * Result of the latest check, held here until it is stored in the application.
     */
    int status;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SPOT_ " + " BROADCAST WIFI ", "WIFI STATE CHANGE");

        // The check makes network calls, so it runs on a background thread and the broadcast is
        // not blocked.
        checkStatus();
    }

    // One check at a time, so each reads the last status that the one before stored.
    @Background(serial = "wifi_status")
    void checkStatus() {
        ConnectivityManager cm = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        boolean isWiFi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        if (isConnected && isWiFi) {
            // Read before the slow status check, so the notification choice uses the foreground
            // state from the start of the check.
            boolean isRunning = IxnorioUtils.isAppInForeground(app);

            status = app.checkInternetPublicaStatus();
            // Example: last status 0 and now 1 prompts for login; another broadcast that still
            // gives 1 posts nothing, since the status equals the last one.
            if (status == 1 && status != app.getLastStatus()) {//esta na internet mas nao logado - 1a vez
                Log.d("SPOT_ " + "BROADCAST WIFI", "Esta na internet mas nao logado - 1a vez");
                // The intent asks the main activity to prompt for login; with request code 0 and
                // FLAG_UPDATE_CURRENT it replaces the extras of any earlier pending intent of this
                // kind.
                PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, MainActivity_.intent(app).shouldAskLogin(true).get(), PendingIntent.FLAG_UPDATE_CURRENT);
                if(!isRunning) {
                    Notification notification = new NotificationCompat.Builder(app.getApplicationContext())
                            .setContentTitle(String.format(app.getResources().getString(R.string.wifi_notification_title), "Aracruz"))
                            .setContentText(app.getResources().getString(R.string.wifi_notification_text))
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setAutoCancel(true)
                            .build();

                    NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Both branches post with id 41000, so the connected notice replaces an
                    // earlier login prompt instead of adding a second one.
                    notificationManager.notify(41000, notification);
                }
                // Only logs; nothing else depends on this check.
                String activityName = IxnorioUtils.activityInForeground(app);
                if(activityName.equalsIgnoreCase(MainActivity_.class.getName())) {
                    Log.d("SPOT_ " + "BROADCAST WIFI", "esta na main activity");
                }
            } else if (status == 2 && status != app.getLastStatus()) {//esta conectado - 1a vez
                Log.d("SPOT_ " + "BROADCAST WIFI", "Esta conectado - 1a vez");
                if(!isRunning) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, MainActivity_.intent(app).shouldAskLogin(false).get(), PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification = new NotificationCompat.Builder(app.getApplicationContext())
                            .setContentTitle(String.format(app.getResources().getString(R.string.wifi_notification_connected_text), "Aracruz"))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .build();

                    NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(41000, notification);
                }
            }
        } else {
            // A missing or non-Wi-Fi connection counts as 0, so joining Wi-Fi again later can
            // notify again.
            status = 0;
        }

        Log.d("BROADCAST WIFI", "status " + status  + " / status antes: " + app.getLastStatus());

        // The observable is told only when the status changed and the main activity is in the
        // foreground.
        if (status != app.getLastStatus()) {
            String activityName = IxnorioUtils.activityInForeground(app);
            if(activityName.equalsIgnoreCase(MainActivity_.class.getName())) {
                MyObservable.getInstance().updateWifiStatus();
            }
        }
        // Stored after the comparisons, so the next check compares its result against this one.
        app.setLastStatus(status);
    }

}
