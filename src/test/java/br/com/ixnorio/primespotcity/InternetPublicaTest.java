/*
 * Robolectric tests of the main screen's public Wi-Fi status: its text after each hotspot check,
 * the login prompt and toast shown when the status is tapped, and the background notification that
 * a connectivity broadcast raises. setUp prepares the server and a non-first-run state before each
 * test. Each test then drives activities through ActivityController or AppTests and calls
 * AppTests.settle so queued work finishes before asserting. Steps.loggedIn stores a user, and that
 * changes what the next hotspot check reports, so one screen's lifetime can move between
 * logged-out, logged-in and offline states.
 */
package br.com.ixnorio.primespotcity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Utils.MyObservable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 job 6 and issue 5 job 5: the public Wi-Fi status, its login prompt and its notification. */
@RunWith(RobolectricTestRunner.class)
public class InternetPublicaTest {

    @Before
    public void setUp() throws Exception {
        // Called before any screen starts, so the hotspot checks below reach this server;
        // sessions() later reads its recorded data through the same accessor.
        AppTests.server();
        Steps.notFirstRun();
    }

    static String status(MainActivity_ main) {
        return ((TextView) main.findViewById(R.id.internetStatusText)).getText().toString();
    }

    static int sessions() throws Exception {
        // Counts sessions by splitting the stored text on the "email" key. A text holding two such
        // keys splits into three pieces, so it counts 2; a text with none stays one piece, so it
        // counts 0.
        return AppTests.server().data("hotspotSessoes").split("\"email\"").length - 1;
    }

    @Test
    public void statusLineFollowsTheHotspotsAnswer() throws Exception {
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(Steps.app()).get()).setup();
        AppTests.settle();
        // With no stored user, the first check leaves the status asking the user to authenticate.
        assertEquals("Clique para autenticar-se", status(c.get()));

        Steps.loggedIn(Steps.MARIA);
        int before = sessions();
        // Pausing and resuming makes the screen check the hotspot again, this time with a stored
        // user.
        c.pause().resume();
        AppTests.settle();
        assertEquals("Conectado", status(c.get()));
        // The check must also have opened a new session on the server under the stored user's
        // address, not only changed the text.
        assertTrue("the stored user logged in to the hotspot", sessions() > before
                && AppTests.server().data("hotspotSessoes").contains("maria.silva@exemplo.com.br"));

        // The resume and settle both run inside Steps.offline, so the check sees no network and
        // the status falls to "Desconectado".
        Steps.offline(() -> {
            c.pause().resume();
            AppTests.settle();
            return null;
        });
        assertEquals("Desconectado", status(c.get()));

        // The count is taken while the screen is alive; destroying the screen must remove exactly
        // one observer from the shared MyObservable instance.
        int observers = MyObservable.getInstance().countObservers();
        c.pause().stop().destroy();
        assertEquals("a closed main screen hears no more Wi-Fi changes", observers - 1, MyObservable.getInstance().countObservers());
    }

    @Test
    public void tappingTheStatusChecksAgainAndOffersTheLogin() throws Exception {
        MainActivity_ main = (MainActivity_) AppTests.start(MainActivity_.intent(Steps.app()).get());
        // With no stored user, tapping the status asks for a login, and answering yes starts
        // LoginActivity_.
        Steps.tap(main, R.id.internetPublicaView);
        assertEquals("Faça seu login", Steps.dialogTitle());
        Steps.yes();
        assertEquals(".Activities.LoginActivity_", Steps.next(main).getComponent().getShortClassName());

        Steps.loggedIn(Steps.MARIA);
        // After a login the same tap confirms with a toast and updates the status line of that
        // same screen.
        Steps.tap(main, R.id.internetPublicaView);
        assertEquals("Você está conectado à rede pública.", Steps.toast());
        assertEquals("Conectado", status(main));
    }

    @Test
    public void receiverNotifiesInTheBackgroundWhenTheStatusChanges() throws Exception {
        Context app = Steps.app();
        // The shadow reports a connected Wi-Fi network, and an empty process list leaves the app
        // out of the foreground, so the receiver takes the background path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTests.settle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Internet pública de Aracruz", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's pending intent carries shouldAskLogin, and starting that intent shows
        // the login dialog.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("shouldAskLogin", false));
        AppTests.start(open);
        assertEquals("Faça seu login", Steps.dialogTitle());

        // The notifications are cleared, then the same broadcast is sent with an unchanged status;
        // it must raise nothing, because only a change notifies.
        nm.cancelAll();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTests.settle();
        assertEquals("no news, no notification", 0, shadowOf(nm).getAllNotifications().size());

        // Logging in changes the status, so the third broadcast notifies again, this time with the
        // connected title.
        Steps.loggedIn(Steps.MARIA);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTests.settle();
        assertEquals("Conectado à internet pública de Aracruz",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
