/*
 * Checks the app's beacon features under Robolectric against the shared server: the device key
 * registered at start, campaign notifications raised by ranged beacons, and the campaign screen
 * with HTML, an image or audio. A scan is simulated by passing a beacon list to
 * BeaconManager.reportRangedBeacons, after the scan service the app started has been built from
 * its own intent. Each step waits with AppTests.settle. Notifications are read from the shadow
 * NotificationManager by id 41000. Opening one starts the activity from its PendingIntent's saved
 * intent.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.androidannotations.api.BackgroundExecutor;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import br.com.ixnorio.primespotcity.Activities.BeaconDetailsActivity_;
import br.com.ixnorio.primespotcity.BeaconUtils.CityBeaconScanService_;
import br.com.ixnorio.primespotcity.Fragments.MusicFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beacons: the device registration at start, the campaign notifications and the campaign screen. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; AppTests keeps the same server for the whole run.
        AppTests.server();
    }

    @Test
    public void firstStartRegistersTheDeviceAndKeepsItsKey() throws Exception {
        // Lets the app's startup work, including the device registration, finish before the key is
        // read.
        AppTests.settle();
        String key = new MySharedPreferences_(app).beaconInstallationKey().get();
        assertFalse("a key was kept", key.isEmpty());
        // The beacon URL built with the kept key is accepted (200), while the same URL with
        // another key gets 401.
        assertEquals(200, status(String.format(app.getString(R.string.beacon_ws_url), 1, "101", key, "chave-app-local")));
        assertEquals(401, status(String.format(app.getString(R.string.beacon_ws_url), 1, "101", "outra", "chave-app-local")));
    }

    @Test
    public void beaconOfTheAppBringsTodaysCampaignWhoseNotificationOpensItsText() throws Exception {
        startScanning();
        see("101");
        // The campaign notification is looked up by id 41000.
        Notification n = shadowOf(notifications).getNotification(41000);
        assertEquals("Teatro Carlos Gomes", shadowOf(n).getContentTitle());
        assertEquals("Você está perto do Teatro Carlos Gomes. Veja a programação!", shadowOf(n).getContentText());

        Activity details = open(n);
        assertEquals("Teatro Carlos Gomes", details.getTitle().toString());
        WebView web = details.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data; // taken as it is, '#' and '%' too
        assertTrue(page.contains("<h1 style=\"color:#7b1e1e\">") && page.contains("Programação da semana"));
        // This campaign has no image, so the image view is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.imagem).getVisibility());
    }

    @Test
    public void seenCampaignWaitsADayUnlessItMayBeSeenAgainAndOtherMajorsAreIgnored() throws Exception {
        startScanning();
        see("101");
        assertEquals("Teatro Carlos Gomes", shadowOf(shadowOf(notifications).getNotification(41000)).getContentTitle());
        // Clearing notifications before each new sighting ensures that any notification found
        // afterwards comes from that sighting.
        notifications.cancelAll();
        see("102");
        assertEquals("Feira no parque", shadowOf(shadowOf(notifications).getNotification(41000)).getContentTitle());
        notifications.cancelAll();
        see("101");
        // The campaign for minor 101 is not shown again on the same day, while the one for 102 is
        // shown again.
        assertNull("seen today", shadowOf(notifications).getNotification(41000));
        see("102");
        assertEquals("Feira no parque", shadowOf(shadowOf(notifications).getNotification(41000)).getContentTitle());
        notifications.cancelAll();
        // A beacon with a major other than the app's configured one raises nothing.
        BeaconManager.reportRangedBeacons(Collections.singletonList(beacon("2", "103")));
        AppTests.settle();
        assertNull("another major", shadowOf(notifications).getNotification(41000));
    }

    @Test
    public void campaignScreenShowsTheImageOrPlaysPausesAndSeeksTheAudio() throws Exception {
        // Every media source reports 90000 ms, so the total reads 01:30 (90 s = 1 min 30 s).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        startScanning();
        see("102");
        Activity image = open(shadowOf(notifications).getNotification(41000));
        assertEquals(View.GONE, image.findViewById(R.id.webView).getVisibility());
        // The image loads in the background, so the test polls until a drawable is set.
        BikeTest.settleUntil(() -> ((ImageView) image.findViewById(R.id.imagem)).getDrawable() != null);

        see("103");
        Activity audio = open(shadowOf(notifications).getNotification(41000));
        assertEquals("Ouça a história do Palácio Anchieta.", ((TextView) audio.findViewById(R.id.textSound)).getText().toString());
        BikeTest.settleUntil(() -> "01:30".equals(((TextView) audio.findViewById(R.id.time_total)).getText().toString()));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.audio_box).getVisibility());

        View toggle = audio.findViewById(R.id.toggle_button);
        toggle.performClick();
        // Each click swaps the toggle's icon between pause and play.
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(R.drawable.ic_play_arrow, shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId());
        SeekBar seek = audio.findViewById(R.id.seekBar);
        // setProgress alone does not report a user change, so the listener is called with fromUser
        // true at 45000 ms.
        seek.setProgress(45000);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 45000, true);
        AppTests.settle();
        ((MusicFragment) audio.getFragmentManager().findFragmentById(R.id.fragment)).updateAudioPlayer();
        AppTests.settle();
        assertEquals("00:45", ((TextView) audio.findViewById(R.id.time_played)).getText().toString());
    }

    /** On a busy phone the screen shows before the work that loads its sound has begun. */
    @Test
    public void campaignAudioLoadsWhenItsWorkBeginsAfterTheScreenShows() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        startScanning();
        see("103");
        // Holds the AndroidAnnotations tasks so that the activity's setup and one pass of the main
        // looper complete before any of its background work runs.
        List<Runnable> held = AppTests.holdBackground();
        Activity audio;
        try {
            Intent intent = shadowOf(shadowOf(notifications).getNotification(41000).contentIntent).getSavedIntent();
            audio = Robolectric.buildActivity(BeaconDetailsActivity_.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Released in finally, so later tests get the normal executor even if setup throws.
            AppTests.releaseBackground();
        }
        // The held tasks run only now, in the order they were queued, after the screen is already
        // up.
        held.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        BikeTest.settleUntil(() -> "01:30".equals(((TextView) audio.findViewById(R.id.time_total)).getText().toString()));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.audio_box).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** The scan service the app started at its start, created as the system does. */
    private void startScanning() throws Exception {
        // The service the app started at launch; it must be the beacon scan service.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("the app started its beacon service", service);
        assertEquals(CityBeaconScanService_.class.getName(), service.getComponent().getClassName());
        // Built, created and started with flags 0 and start id 1, as the system would start it.
        Robolectric.buildService(CityBeaconScanService_.class, service).create().startCommand(0, 1);
        AppTests.settle();
    }

    /** A scan finds the beacon of the app's UUID and major with this minor; the app settles. */
    private void see(String minor) throws Exception {
        // The major comes from the app's resources, so only the minor varies between campaigns.
        BeaconManager.reportRangedBeacons(Collections.singletonList(beacon(app.getString(R.string.beacon_major_id), minor)));
        AppTests.settle();
    }

    private Beacon beacon(String major, String minor) {
        // The beacon uses the app's UUID from resources, with the same value for transmit power
        // and signal strength.
        return new Beacon.Builder().setId1(app.getString(R.string.BeaconUUID)).setId2(major).setId3(minor)
                .setTxPower(-59).setRssi(-59).build();
    }

    /** A tap on the notification. */
    private Activity open(Notification n) throws Exception {
        // The intent saved in the notification's PendingIntent must target the campaign details
        // screen.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BeaconDetailsActivity_.class.getName(), intent.getComponent().getClassName());
        return AppTests.start(intent);
    }

    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only the status code is read, without the body; the connection is closed in finally.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
