/*
 * Supplies the shared beacon scan service with app settings read from string resources and
 * preferences. When a beacon request finishes, it picks at most one of the returned campaigns that
 * matches today's weekday and whose repeat rule allows it. It saves that campaign and posts a
 * notification that opens BeaconDetailsActivity_ for it.
 */
package br.com.ixnorio.primespotcity.BeaconUtils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.ixnorio.primelanlib.BeaconNew.BeaconInfo;
import br.com.ixnorio.primelanlib.BeaconNew.BeaconScanService;
import br.com.ixnorio.primelanlib.BeaconNew.Campanha;
import br.com.ixnorio.primespotcity.Activities.BeaconDetailsActivity_;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import java.util.Calendar;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EService
public class CityBeaconScanService extends BeaconScanService {

    @App
    PrimeApplication application;

    @Pref
    MySharedPreferences_ prefs;

    @Override
    protected Application getApplicationInstance() {
        return application;
    }

    @Override
    protected String getBeaconUUID() {
        return getString(R.string.BeaconUUID);
    }

    @Override
    protected int getBeaconMajor() {
        int beaconMajor = 0;
        try {
            // If the resource text is not a valid integer, the exception is swallowed and the
            // major id stays 0.
            beaconMajor = Integer.valueOf(getString(R.string.beacon_major_id));
        } catch (NumberFormatException e) {
        }
        return beaconMajor;
    }

    @Override
    protected int getAppId() {
        int value = 0;
        try {
            // A malformed app id resource falls back to 0 in the same way as the major id.
            value = Integer.valueOf(getString(R.string.beacon_app_id));
        } catch (NumberFormatException e) {
        }
        return value;
    }

    @Override
    protected String getInstallationKey() {
        // Logs whether the key was ever stored. The next line still returns whatever get() gives
        // when it was not.
        Log.d(TAG, "getInstallationKey: exists " + prefs.beaconInstallationKey().exists());
        return prefs.beaconInstallationKey().get();
    }

    @Override
    protected String getAppKey() {
        return getString(R.string.beacon_app_key);
    }

    @Override
    protected String getBeaconWSUrl() {
        return getString(R.string.beacon_ws_url);
    }

    @Override
    protected void onBeaconRequestFinished(BeaconInfo beaconInfo) {
        Log.d("BEACON NEW", "onBeaconRequestFinished");
        // A null result does nothing: no campaign is saved and no notification is posted.
        if (beaconInfo != null) {
            Log.d("BEACON NEW", beaconInfo.getCampaigns().size() + " campaigns");

            Calendar calendar = Calendar.getInstance();
            Log.d("BEACON NEW", "day " + calendar.get(Calendar.DAY_OF_WEEK));

            for (Campanha campanha: beaconInfo.getCampaigns()) {

                // The loop stops at the first campaign that passes, so one request gives at most
                // one notification and later matches are skipped.
                if (shouldShowCampaign(campanha)) {
                    salvarCampanhaVista(campanha);
                    createNotification(campanha);
                    Log.d(TAG, "onBeaconRequestFinished: showCampaign ");
                    break;
                }
                Log.d(TAG, "onBeaconRequestFinished: dont show campaign " );
            }
        }
    }

    private boolean shouldShowCampaign(Campanha campanha) {
        boolean result = true;
        Calendar calendar = Calendar.getInstance();
        Log.d(TAG, "shouldShowCampaign: findSeveralTimes " + campanha.getFindSeveralTimes());
        //Checa se é o dia da campanha
        if (!contains(campanha.getDays(), calendar.get(Calendar.DAY_OF_WEEK) - 1)) {
            result = false;
        } else if (campanha.getFindSeveralTimes() <= 0 && campanhaFoiVista(campanha)) {
            result = false;
        }
        return result;
    }

    /**
     * Linear scan. An empty days array returns false, so that campaign never passes the day check.
     */
    private boolean contains(final int[] array, final int val) {
        for (int element : array) {
            if (element == val) {
                return true;
            }
        }
        return false;
    }

    private void createNotification(Campanha campanha) {
        Log.d(TAG, "createNotification: ");
        Intent notIntent = BeaconDetailsActivity_.intent(application)
                .campanha(campanha).get();

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping opens the most recently notified campaign.
        PendingIntent pIntent = PendingIntent.getActivity(application, 0, notIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(application)
                .setContentTitle(campanha.getName())
                .setContentText(campanha.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(campanha.getMessage()))
                .setContentIntent(pIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(getResources().getColor(R.color.primaryColorDark))
                .setAutoCancel(true).build();

        NotificationManager notificationManager =
                (NotificationManager) application.getSystemService(NOTIFICATION_SERVICE);
        // The fixed id makes each new campaign notification replace the previous one rather than
        // stack next to it.
        notificationManager.notify(41000, n);
    }
}
