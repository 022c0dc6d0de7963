/*
 * Checks the settings screen of news categories under Robolectric: each row's switch subscribes or
 * drops the current ParseInstallation's push channel for that category, and the screen shows that
 * state again when reopened. open() starts the screen and waits until every row is laid out.
 * column(), switches() and row() read those laid-out children by position, and channels() reads
 * the installation's channel list. The single test toggles rows, checks the channels after each
 * settle, then reopens the screen to see the saved state.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.ixnorio.primespotcity.Activities.SettingsActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The news notification settings: a switch per news category, subscribing its push channel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before any test.
        AppTests.server();
    }

    @Test
    public void eachCategorySwitchSubscribesItsChannelAndShowsItWhenTheScreenOpensAgain() throws Exception {
        ListView list = open();
        assertEquals(Arrays.asList("Saúde", "Educação", "Obras", "Cultura", "Esportes"), column(list));
        assertEquals(Arrays.asList(false, false, false, false, false), switches(list));

        row(list, 1).toggle();
        row(list, 3).toggle();
        // Right after the toggle the switch stays disabled while the subscription callback is
        // pending; settle lets the callback run and re-enables it.
        assertTrue("waits for the callback", !row(list, 1).isEnabled());
        AppTests.settle();
        assertTrue(row(list, 1).isEnabled());
        // Rows 1 and 3 are Educação and Cultura, and their channel names carry no accents.
        assertEquals(Arrays.asList("Educacao", "Cultura"), channels());

        row(list, 3).toggle();
        AppTests.settle();
        assertEquals(Collections.singletonList("Educacao"), channels());

        ListView again = open();
        // The new screen shows Educação on, read back from what the first screen left in the
        // channels rather than from its views.
        assertEquals(Arrays.asList(false, true, false, false, false), switches(again));
        row(again, 1).toggle();
        AppTests.settle();
        assertEquals(Collections.emptyList(), channels());
    }

    /** The screen as started by its intent (nothing in the app starts it), with its rows laid out. */
    private static ListView open() throws Exception {
        Activity settings = AppTests.start(SettingsActivity_.intent(RuntimeEnvironment.getApplication()).get());
        ListView list = settings.findViewById(R.id.notificacoesListview);
        // getChildAt only covers laid-out rows, so waiting until the child count equals the
        // adapter count makes child positions match the five categories.
        BikeTest.settleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private static List<String> column(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static List<Boolean> switches(ListView list) {
        List<Boolean> on = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            on.add(row(list, i).isChecked());
        }
        return on;
    }

    private static Switch row(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.row_switch);
    }

    private static List<String> channels() {
        List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        // getList returns null when no channels were ever set, which is read here as an empty
        // list.
        return channels == null ? Collections.emptyList() : channels;
    }
}
