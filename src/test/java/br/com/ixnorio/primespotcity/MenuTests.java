package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Fragments.MainFragment;

import static org.robolectric.Shadows.shadowOf;

/** Opening an item of the main menu as a person does: on the grid, or behind its "Mais" entry. */
final class MenuTests {

    private MenuTests() {
    }

    /** Taps the item on the main menu; returns the main screen, which has started the item's screen. */
    static Activity tapMainMenu(String title) throws Exception {
        Activity main = AppTests.start(MainActivity_.intent(RuntimeEnvironment.getApplication()).get());
        // The tutorial of a first start is left behind, as after closing it.
        while (shadowOf(main).getNextStartedActivity() != null) ;
        GridView grid = main.findViewById(R.id.gridView);
        if (tapGrid(grid, title)) return main;
        tapGrid(grid, main.getString(R.string.menu_mais));
        Intent request = shadowOf(main).getNextStartedActivity();
        Activity more = AppTests.start(request);
        RecyclerView list = more.findViewById(R.id.recyclerMenu);
        for (int i = 0; !clickText(list, title) && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppTests.settle();
        }
        shadowOf(main).receiveResult(request, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        AppTests.settle();
        return main;
    }

    private static boolean tapGrid(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MainFragment.GridItem) grid.getAdapter().getItem(i)).title.equals(title)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return true;
            }
        }
        return false;
    }

    /** Clicks the clickable view that holds the text. */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
