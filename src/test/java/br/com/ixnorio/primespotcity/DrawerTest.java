/*
 * Covers the main screen's first run and its navigation drawer, and the settings and about screens
 * under it, with Robolectric. A test starts an activity, acts on it with pick or a tap, and then
 * reads the intent the activity started, through Steps.next or opened. An empty queue of started
 * intents shows that a tap opened nothing. Login state and the first-run flag are set through
 * Steps before the main screen is built, since the drawer's last entry and the tutorial depend on
 * them.
 */
package br.com.ixnorio.primespotcity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.ixnorio.primespotcity.Activities.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4, jobs 4 and 5: the first run (location prompt, tutorial) and the drawer's entries. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        // Every test here needs the local server running before any screen loads content.
        AppTests.server();
    }

    /**
     * Starts the main screen with its login prompt turned off, so the only started activities are
     * the ones the tests look for.
     */
    static Activity main() throws Exception {
        return AppTests.start(MainActivity_.intent(Steps.app()).shouldAskLogin(false).get());
    }

    /**
     * Searches depth-first and returns v itself when it already matches; otherwise it returns the
     * first match among its descendants in child order, or null when none match.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * An explicit intent is reduced to its short class name, for example
     * ".Activities.LoginActivity_". An implicit one becomes its action, a space, then its data. It
     * expects the activity to have started something.
     */
    static String opened(Activity activity) throws Exception {
        Intent next = Steps.next(activity);
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getDataString();
    }

    static void pick(ListView list, int position) throws Exception {
        // Builds a fresh row view with a null convertView and clicks it, passing the position as
        // both the position and the id, then settles.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTests.settle();
    }

    @Test
    public void firstRunAsksForLocationAndShowsTheTutorialOnce() throws Exception {
        Activity main = main();
        // The main screen asks for fine location as soon as it starts on a first run, under the
        // request code that it uses.
        assertEquals(2233, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // On a first run the main screen also opens the tutorial, which the test follows into.
        Activity tutorial = AppTests.follow(main);
        ViewPager pages = find(tutorial.getWindow().getDecorView(), ViewPager.class);
        assertEquals(9, pages.getAdapter().getCount());
        assertTrue(AppTests.texts(tutorial).contains("Bem-vindo"));
        // The bar after the pager is indexed by position: child 1 holds the page dots and child 2
        // is the next button. A layout change there would break these casts.
        ViewGroup bar = (ViewGroup) ((ViewGroup) pages.getParent()).getChildAt(1);
        assertEquals("one indicator per page", 9, ((ViewGroup) bar.getChildAt(1)).getChildCount());
        Button next = (Button) bar.getChildAt(2);
        // 8 clicks move from page 1 to page 9, the last one, where the button turns into the
        // finish label. The ninth click then closes the tutorial.
        for (int i = 0; i < 8; i++) {
            next.performClick();
        }
        assertEquals("Concluir", next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());

        // Drains every intent the first start left queued, so that the check below only sees what
        // a second start asks for.
        while (Steps.next(main) != null) {
            // what the first start asked for (the location prompt) is done
        }
        // Built after the first run is over, a new main screen starts nothing, so the tutorial
        // appears only once.
        assertNull("no tutorial the second time", Steps.next(main()));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        // Skips the first-run tutorial, so that the drawer's clicks are the only things that start
        // activities.
        Steps.notFirstRun();
        Activity main = main();
        ListView drawer = main.findViewById(R.id.leftDrawerList);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) entries.add((String) drawer.getAdapter().getItem(i));
        assertEquals(Arrays.asList("Início", "Configurações", "Compartilhar", "Mensagens da Guarda", "Entrar"), entries);

        pick(drawer, 0);
        // The first entry stays on the main screen, so no intent is started.
        assertNull(Steps.next(main));
        pick(drawer, 1);
        assertEquals(".Activities.ConfiguracoesActivity", Steps.next(main).getComponent().getShortClassName());
        pick(drawer, 2);
        Intent share = Steps.next(main);
        // Sharing goes through a chooser, with the app's invitation text inside its wrapped
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Conheça o aplicativo Minha Cidade: http://localhost:8089/app",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        pick(drawer, 3);
        assertEquals(".Activities.Servicos.MensagensGuardaActivity_", opened(main));
        pick(drawer, 4);
        assertEquals(".Activities.LoginActivity_", opened(main));

        // With a user saved as logged in, a new main screen shows the account entry at index 4 in
        // place of login.
        Steps.loggedIn(Steps.MARIA);
        main = main();
        drawer = main.findViewById(R.id.leftDrawerList);
        assertEquals("Minha conta", drawer.getAdapter().getItem(4));
        pick(drawer, 4);
        assertEquals(".Activities.ContaActivity_", opened(main));
    }

    @Test
    public void settingsRateHelpAboutAndHomeVideo() throws Exception {
        Activity settings = AppTests.start(new Intent().setClassName(Steps.app(),
                "br.com.ixnorio.primespotcity.Activities.ConfiguracoesActivity"));
        ListView prefs = settings.findViewById(android.R.id.list);

        pick(prefs, 0);
        // The default true in the read shows that the tap stored false, not that the key was never
        // written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Steps.app()).getBoolean("video_home", true));
        pick(prefs, 1);
        // The rating prompt is answered twice: two positive answers lead to the store page.
        Steps.yes();
        Steps.yes();
        assertEquals("android.intent.action.VIEW market://details?id=br.com.ixnorio.primespotcity", opened(settings));
        pick(prefs, 1);
        // A negative first answer followed by a positive one leads to a mail intent instead of the
        // store.
        Steps.answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        Steps.yes();
        assertEquals("android.intent.action.SENDTO mailto:contato%40minhacidade.example", opened(settings));
        pick(prefs, 2);
        assertEquals(".Activities.MyTutorialActivity_", opened(settings));
        pick(prefs, 3);
        // The fourth preference opens the about screen, which the test follows to tap its fields.
        Activity about = AppTests.follow(settings);
        assertEquals("Versão 1.0.1", ((TextView) about.findViewById(R.id.sobreVersao)).getText().toString());
        Steps.tap(about, R.id.site);
        assertEquals("android.intent.action.VIEW http://localhost:8089/sobre", opened(about));
        Steps.tap(about, R.id.telefone);
        assertEquals("android.intent.action.DIAL tel:2733330000", opened(about));
        Steps.tap(about, R.id.endereco);
        // Only the prefix is compared, so whatever follows the coordinates in the geo URI does not
        // matter.
        assertTrue(opened(about).startsWith("android.intent.action.VIEW geo:-20.3155,-40.3128"));
    }
}
