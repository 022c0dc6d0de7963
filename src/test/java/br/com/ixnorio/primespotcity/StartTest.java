/*
 * Checks under Robolectric that the manifest's launcher activity hands off to MainActivity_ and
 * that its menu grid shows the news and services entries. The launch intent comes from the package
 * manager and is started, then followed to the activity it starts. The grid's adapter builds each
 * cell so that all its texts can be collected.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import br.com.ixnorio.primespotcity.Activities.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: the launcher activity of the manifest passes to the main menu, whose items show. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainMenuAndItsItemsShow() throws Exception {
        AppTests.server();
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, hence the assertion that follows.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);

        Activity main = AppTests.follow(AppTests.start(launch));
        assertEquals("the splash passes on", MainActivity_.class.getName(), main.getClass().getName());

        GridView grid = main.findViewById(R.id.gridView);
        assertNotNull("the main menu grid shows", grid);
        assertTrue("the grid has items", grid.getAdapter().getCount() > 0);

        List<String> texts = new ArrayList<>();
        // Each cell is built with no recycled view and EsicTest.texts collects its texts; the
        // expected entries come from string resources, so the check follows the app's own wording.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts.addAll(EsicTest.texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.noticias)));
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.servicos)));
    }
}
