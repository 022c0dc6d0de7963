package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import br.com.ixnorio.primespotcity.Activities.ContentActivity_;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the content lists and their details share: opening, reading and tapping. */
final class Screens {

    private Screens() {
    }

    /** The section the main menu opens for this title (MainFragment builds this intent). */
    static Activity section(int title) throws Exception {
        AppTests.server();
        return AppTests.start(sectionIntent(title));
    }

    /** The details screen of a row of a section's list. */
    static Activity details(int title, String row) throws Exception {
        Activity list = section(title);
        tapRow(list, row);
        return AppTests.follow(list);
    }

    static Intent sectionIntent(int title) {
        return ContentActivity_.intent(RuntimeEnvironment.getApplication())
                .screenTitle(RuntimeEnvironment.getApplication().getString(title)).get();
    }

    /** Each row of the list as a person reads it: "title" or "title | subtitle". */
    static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.listView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            TextView sub = h.itemView.findViewById(R.id.content_subtitle);
            rows.add(((TextView) h.itemView.findViewById(R.id.content_title)).getText()
                    + (sub.getVisibility() == View.VISIBLE ? " | " + sub.getText() : ""));
        }
        return rows;
    }

    /** Scrolls the list to the row with this title and taps it. */
    static void tapRow(Activity a, String title) throws Exception {
        RecyclerView list = a.findViewById(R.id.listView);
        List<String> rows = rows(a);
        int i = 0;
        while (i < rows.size() && !rows.get(i).split(" \\| ")[0].equals(title)) i++;
        if (i == rows.size()) throw new AssertionError(title + " not in " + rows);
        list.scrollToPosition(i);
        AppTests.settle();
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        AppTests.settle();
    }

    /** The shown view whose text is this one. */
    static View view(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("\"" + text + "\" not in " + AppTests.texts(a));
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the shown text (or the clickable row around it). */
    static void tap(Activity a, String text) throws Exception {
        click(view(a, text));
    }

    static void click(View v) throws Exception {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppTests.settle();
    }

    /** The intent the activity started last, e.g. toward another app. */
    static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("an activity was started", i);
        return i;
    }

    static String title(Activity a) {
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getTitle());
    }
}
