/*
 * Robolectric tests of the content screen opened with the gabinete_online title, covering its
 * video list, its live button and a quick exit. Each test first calls AppTests.server() so the
 * screen has data to load. gabinete() starts the activity. playing() reads the URL that the player
 * WebView last loaded, in the activity returned by AppTests.follow after a tap.
 */
package br.com.ixnorio.primespotcity.places;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.AppTests;
import br.com.ixnorio.primespotcity.R;
import standin.StandInServer;

import static br.com.ixnorio.primespotcity.places.Screens.rows;
import static br.com.ixnorio.primespotcity.places.Screens.shown;
import static br.com.ixnorio.primespotcity.places.Screens.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The online office: its videos open in the full-screen player; the live button while the channel is live. */
@RunWith(RobolectricTestRunner.class)
public class GabineteTest {

    private static Activity gabinete() throws Exception {
        // Only the screenTitle extra is set on the intent, resolved from R.string.gabinete_online,
        // before AppTests.start launches the activity.
        Context context = RuntimeEnvironment.getApplication();
        return AppTests.start(ContentActivity_.intent(context).screenTitle(context.getString(R.string.gabinete_online)).get());
    }

    private static String playing(Activity player) {
        // Robolectric's WebView shadow records loads, so getLastLoadedUrl gives the URL handed to
        // the player, or null if nothing was loaded.
        return shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void aVideoOfTheListPlaysFullScreen() throws Exception {
        AppTests.server();
        Activity content = gabinete();
        // The first row is the screen's own title, and the videos follow it in the order served.
        assertEquals(asList("Gabinete Online", "Prefeito fala sobre as obras de drenagem", "Balanço da campanha de vacinação"),
                rows(content));
        tapRow(content, "Balanço da campanha de vacinação");
        assertEquals("https://www.youtube.com/embed/vacina2025x", playing(AppTests.follow(content)));
    }

    @Test
    public void theLiveButtonShowsWhileTheChannelIsLive() throws Exception {
        AppTests.server();
        Activity content = gabinete();
        // The button is looked up in the shown fragment's view and kept, so the same view is
        // checked again after the refresh.
        View live = shown(content).getView().findViewById(R.id.btn_aovivo);
        assertEquals(View.VISIBLE, live.getVisibility());
        live.performClick();
        assertEquals("https://www.youtube.com/embed/aovivo2025a", playing(AppTests.follow(content)));

        // The broadcast ends; pulling the list to refresh hides the button.
        StandInServer ended = Screens.hostsOn((JsonObject data) -> data.getAsJsonObject("youtube")
                .getAsJsonArray("canais").get(0).getAsJsonObject().addProperty("aoVivo", false));
        // The data change is made before the refresh and undone in finally, so the other tests get
        // the live channel back even if an assertion here fails.
        try {
            ((SwipeRefreshLayout.OnRefreshListener) shown(content)).onRefresh();
            AppTests.settle();
            assertEquals(View.GONE, live.getVisibility());
        } finally {
            Screens.restore(ended);
        }
    }

    @Test
    public void leavingBeforeTheLiveLookupEndsDoesNotCrash() throws Exception {
        AppTests.server();
        Context context = RuntimeEnvironment.getApplication();
        // The whole lifecycle runs before settle, so any pending lookup completes after the
        // activity is destroyed; the test has no assertion and passes as long as nothing throws.
        Robolectric.buildActivity(ContentActivity_.class, ContentActivity_.intent(context)
                .screenTitle(context.getString(R.string.gabinete_online)).get()).setup().pause().stop().destroy();
        AppTests.settle();
    }
}
