package br.com.ixnorio.primespotcity.driver;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * What a person sees and touches on the current screen: the windows (activity, dialogs, pop-ups)
 * that belong to an activity, the views on screen in them, and taps, typing, scrolling, menus and
 * screenshots on those views. Used by {@link AppDriver}.
 */
final class Ui {

    private Ui() {
    }

    /** A window on screen: its root view and its layout parameters. */
    static final class Root {
        final View view;
        final WindowManager.LayoutParams params;

        Root(View view, WindowManager.LayoutParams params) {
            this.view = view;
            this.params = params;
        }
    }

    // ------------------------------------------------------------------ windows and views

    /** The windows of the activity, bottom first (its own window, then dialogs and pop-ups). */
    static List<Root> roots(Activity activity) {
        Object global = WindowManagerGlobal.getInstance();
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        List<WindowManager.LayoutParams> params = new ArrayList<>(ReflectionHelpers.<List<WindowManager.LayoutParams>>getField(global, "mParams"));
        List<Root> out = new ArrayList<>();
        View decor = activity.getWindow().peekDecorView();
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v.getVisibility() != View.VISIBLE || owner(v) != activity) {
                continue;
            }
            Root r = new Root(v, i < params.size() ? params.get(i) : null);
            if (v == decor) {
                out.add(0, r);
            } else {
                out.add(r);
            }
        }
        if (out.isEmpty() && decor != null) {
            out.add(new Root(decor, activity.getWindow().getAttributes()));
        }
        return out;
    }

    /** The activity a root view belongs to, through its window's context or its own. */
    private static Activity owner(View root) {
        Context c = root.getContext();
        try {
            Object w = ReflectionHelpers.getField(root, "mWindow");
            if (w instanceof Window) {
                c = ((Window) w).getContext();
            }
        } catch (RuntimeException noSuchField) {
            // not a DecorView: a pop-up's own context says where it belongs
        }
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Every shown view under the root, in drawing order (parents before children). */
    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Whether some part of the view is on screen (not scrolled away or clipped by a parent). */
    static boolean onScreen(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect());
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String clean(CharSequence s) {
        if (s == null) {
            return "";
        }
        String t = s.toString().replace('\n', ' ').replace('\u00a0', ' ').trim();
        return t.length() > 160 ? t.substring(0, 157) + "..." : t;
    }

    // ------------------------------------------------------------------ texts

    /** The texts on screen, one line per view, window by window (topmost last). */
    static List<String> texts(Activity activity) {
        List<String> lines = new ArrayList<>();
        List<Root> roots = roots(activity);
        for (int r = 0; r < roots.size(); r++) {
            Root root = roots.get(r);
            if (r > 0) {
                lines.add(isPopup(root) ? "-- pop-up --" : "-- dialog --");
            }
            for (View v : views(root.view)) {
                if (!onScreen(v) && !(v instanceof WebView && v.isShown())) {
                    continue; // a WebView has no size under Robolectric
                }
                String line = describe(v);
                if (line != null) {
                    String id = idName(v);
                    lines.add(line + (id != null ? "  @" + id : "") + (tapTarget(v) != null ? "  *" : ""));
                }
            }
            if (r == 0) {
                mapTexts(activity, lines);
            }
        }
        return lines;
    }

    /** The maps on screen (the map stand-in keeps what the app put on them). */
    static List<GoogleMap> maps(Activity activity) {
        List<SupportMapFragment> fragments = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            collectMaps(((FragmentActivity) activity).getSupportFragmentManager(), fragments);
        }
        final List<GoogleMap> maps = new ArrayList<>();
        for (SupportMapFragment f : fragments) {
            f.getMapAsync(maps::add);
        }
        if (!fragments.isEmpty()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return maps;
    }

    private static void collectMaps(FragmentManager fm, List<SupportMapFragment> out) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (f instanceof SupportMapFragment && f.getView() != null && onScreen(f.getView())) {
                out.add((SupportMapFragment) f);
            }
            collectMaps(f.getChildFragmentManager(), out);
        }
    }

    /** The map's markers, nearest the centre of the camera first. */
    static List<Marker> markers(GoogleMap map) {
        final LatLng c = map.getCameraPosition().target;
        List<Marker> markers = new ArrayList<>(map.getMarkers());
        if (c != null) {
            markers.sort(Comparator.comparingDouble((Marker m) -> Math.pow(m.getPosition().latitude - c.latitude, 2)
                    + Math.pow(m.getPosition().longitude - c.longitude, 2)));
        }
        return markers;
    }

    private static void mapTexts(Activity activity, List<String> lines) {
        for (GoogleMap map : maps(activity)) {
            List<Marker> markers = markers(map);
            LatLng c = map.getCameraPosition().target;
            lines.add(String.format(Locale.ROOT, "map     centre %s zoom %.1f, %d marker%s", c == null ? "?" : String.format(Locale.ROOT, "%.5f,%.5f", c.latitude, c.longitude),
                    map.getCameraPosition().zoom, markers.size(), markers.size() == 1 ? "" : "s"));
            for (int i = 0; i < Math.min(markers.size(), 30); i++) {
                Marker m = markers.get(i);
                lines.add(String.format(Locale.ROOT, "marker  %d: %s%s (%.5f,%.5f)%s  *", i + 1, clean(m.getTitle()),
                        m.getSnippet() != null ? " / " + clean(m.getSnippet()) : "", m.getPosition().latitude, m.getPosition().longitude,
                        m.isInfoWindowShown() ? " info window open" : ""));
            }
            if (markers.size() > 30) {
                lines.add("marker  ... " + (markers.size() - 30) + " more farther from the centre");
            }
            List<Polyline> polylines = polylines(map);
            for (int i = 0; i < polylines.size(); i++) {
                List<PatternItem> pattern = polylines.get(i).getPattern();
                lines.add("polyline " + (i + 1) + ": " + (pattern == null ? "solid" : String.valueOf(pattern)
                        .replaceAll("PatternItem: type=|length=|null|[\\[\\]]", "").trim().toLowerCase(Locale.ROOT)) + "  *");
            }
        }
    }

    /** The polylines shown on the map, oldest first. */
    private static List<Polyline> polylines(GoogleMap map) {
        List<Polyline> out = new ArrayList<>();
        for (Polyline p : map.getPolylines()) {
            if (p.isVisible()) {
                out.add(p);
            }
        }
        return out;
    }

    /** Taps the marker with that title or "marker N" (or its open info window), or "polyline N"; null when none matches. */
    static String tapMarker(Activity activity, String title) {
        String wanted = title.trim().toLowerCase(Locale.ROOT);
        if (wanted.matches("polyline \\d+")) {
            int n = Integer.parseInt(wanted.substring(9));
            for (GoogleMap map : maps(activity)) {
                List<Polyline> polylines = polylines(map);
                if (n >= 1 && n <= polylines.size()) {
                    map.clickPolyline(polylines.get(n - 1));
                    return "tapped polyline " + n + (polylines.get(n - 1).isClickable() ? "" : " (it does not react to taps)");
                }
            }
            return null;
        }
        int number = wanted.matches("marker \\d+") ? Integer.parseInt(wanted.substring(7)) : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (GoogleMap map : maps(activity)) {
                List<Marker> markers = markers(map);
                for (int i = 0; i < markers.size(); i++) {
                    Marker m = markers.get(i);
                    String t = clean(m.getTitle()).toLowerCase(Locale.ROOT);
                    if (number == i + 1 || !t.isEmpty() && (pass == 0 ? t.equals(wanted) : t.contains(wanted))) {
                        if (m.isInfoWindowShown()) {
                            map.clickInfoWindow(m);
                            return ("tapped the info window of marker " + (i + 1) + " " + clean(m.getTitle())).trim();
                        }
                        map.clickMarker(m);
                        return ("tapped marker " + (i + 1) + " " + clean(m.getTitle())).trim();
                    }
                }
            }
        }
        return null;
    }

    private static boolean isPopup(Root root) {
        return root.params != null && root.params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && root.params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    private static String describe(View v) {
        if (v instanceof WebView) {
            String url = ((WebView) v).getUrl();
            ShadowWebView w = Shadows.shadowOf((WebView) v);
            String html = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data : w.getLastLoadData() != null ? w.getLastLoadData().data : null;
            return "web     " + (url != null || html == null ? url : "\"" + clean(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)) + "\"");
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            return "field   \"" + clean(e.getText()) + "\"" + (e.getHint() != null ? " (" + clean(e.getHint()) + ")" : "");
        }
        if (v instanceof CompoundButton) {
            return "check   [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + clean(((CompoundButton) v).getText());
        }
        if (v instanceof Button) {
            return "button  " + clean(((Button) v).getText()) + (v.isEnabled() ? "" : " (disabled)");
        }
        if (v instanceof TextView) {
            String t = clean(((TextView) v).getText());
            return t.isEmpty() ? null : "text    " + t;
        }
        if (v instanceof ImageView && (tapTarget(v) == v || v.getContentDescription() != null)) {
            return "image   " + clean(v.getContentDescription());
        }
        return null;
    }

    // ------------------------------------------------------------------ finding

    /**
     * The view that "@id-name" (or "@id-name#N": the N-th of several views on screen with that id,
     * else the N-th child of the one, counting from 1) or a text names,
     * in the topmost window only (a dialog covers what is under it) or in every window; an exact
     * match of text, content description or hint before a partial one; views on screen before
     * the others.
     */
    static View find(Activity activity, String target, boolean topmostOnly) {
        boolean byId = target.startsWith("@");
        String name = byId ? target.substring(1).replaceFirst("^(android:)?id/", "") : target.trim();
        if (byId && name.matches(".+#\\d+")) {
            String id = name.substring(0, name.lastIndexOf('#'));
            int n = Integer.parseInt(name.substring(name.lastIndexOf('#') + 1));
            List<View> same = new ArrayList<>(); // several views on screen with that id, as the rows of a list: the N-th of them
            for (Root root : searched(activity, topmostOnly)) {
                for (View v : views(root.view)) {
                    if (onScreen(v) && id.equals(idName(v))) {
                        same.add(v);
                    }
                }
            }
            if (same.size() > 1) {
                return n >= 1 && n <= same.size() ? same.get(n - 1) : null;
            }
            View parent = find(activity, "@" + id, topmostOnly);
            return parent instanceof ViewGroup && n >= 1 && n <= ((ViewGroup) parent).getChildCount() ? ((ViewGroup) parent).getChildAt(n - 1) : null;
        }
        List<Root> roots = searched(activity, topmostOnly);
        for (int pass = 0; pass < 4; pass++) {
            boolean wantOnScreen = pass < 2;
            boolean exact = pass % 2 == 0;
            if (byId && !exact) {
                continue;
            }
            View first = null;
            for (Root root : roots) {
                for (View v : views(root.view)) {
                    if (onScreen(v) != wantOnScreen) {
                        continue;
                    }
                    if (byId ? name.equals(idName(v)) : matches(v, name, exact)) {
                        if (tapTarget(v) != null) {
                            return v; // what reacts to a tap before a mere label
                        }
                        first = first == null ? v : first;
                    }
                }
            }
            if (first != null) {
                return first;
            }
        }
        return null;
    }

    /** The windows that a search looks in, topmost first: the topmost alone, or all of them. */
    private static List<Root> searched(Activity activity, boolean topmostOnly) {
        List<Root> roots = roots(activity);
        java.util.Collections.reverse(roots);
        return topmostOnly && !roots.isEmpty() ? roots.subList(0, 1) : roots;
    }

    private static boolean matches(View v, String name, boolean exact) {
        List<CharSequence> texts = new ArrayList<>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText());
            texts.add(((TextView) v).getHint());
        }
        texts.add(v.getContentDescription());
        String wanted = name.toLowerCase(Locale.ROOT);
        for (CharSequence t : texts) {
            String s = clean(t).toLowerCase(Locale.ROOT);
            if (!s.isEmpty() && (exact ? s.equals(wanted) : s.contains(wanted))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ acting

    /**
     * The view that a tap on v reaches: v or the nearest parent that listens for clicks or is
     * clickable, or v itself when it is an item of a list or grid (then the list handles it).
     */
    static View tapTarget(View v) {
        for (View c = v; c != null; ) {
            ViewParent p = c.getParent();
            if (p instanceof AdapterView && !(p instanceof Spinner)) {
                return c;
            }
            if (c.hasOnClickListeners() || c.isClickable()) {
                return c;
            }
            c = p instanceof View ? (View) p : null;
        }
        return null;
    }

    /**
     * Taps v as a finger does: scrolls it fully into view when part of it is hidden, then down and
     * up at the centre of what shows of it, through its window's root view (the app is in touch
     * mode), and tells what received the tap.
     */
    static String tap(View v) {
        if (!v.isEnabled()) {
            return "disabled, nothing happens";
        }
        Rect shown = new Rect();
        if (!onScreen(v) || v.getGlobalVisibleRect(shown) && (shown.width() < v.getWidth() || shown.height() < v.getHeight())) {
            // a person scrolls a hidden or half-hidden view fully into view before touching it
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        }
        if (!onScreen(v)) {
            return name(v) + " is not on screen: nothing to tap";
        }
        v.getGlobalVisibleRect(shown);
        int x = shown.centerX(), y = shown.centerY(); // the middle of what shows of it
        View hit = null; // what the finger reaches: the view drawn last at that point, clipped by its parents (an open drawer covers the screen under it)
        for (View c : views(v.getRootView())) {
            if (onScreen(c) && tapTarget(c) != null && c.getGlobalVisibleRect(shown) && shown.contains(x, y)) {
                hit = c;
            }
        }
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        View target = hit == null ? null : tapTarget(hit);
        if (target == null) {
            return "tapped " + name(v) + " (nothing there reacts to taps)";
        }
        ViewParent p = target.getParent();
        if (p instanceof AdapterView && !(p instanceof Spinner) && !target.hasOnClickListeners()) {
            int position = ((AdapterView<?>) p).getPositionForView(target);
            return "tapped item " + position + " of " + name((View) p);
        }
        return "tapped " + name(target);
    }

    static String name(View v) {
        String id = idName(v);
        String text = v instanceof TextView ? clean(((TextView) v).getText()) : "";
        return v.getClass().getSimpleName() + (id != null ? " @" + id : "") + (text.isEmpty() ? "" : " \"" + text + "\"");
    }

    /**
     * Scrolls the first view that can scroll that way (or the named one) by most of its size:
     * down/up for lists and scroll views, left/right for pagers and horizontal lists.
     */
    static String scroll(Activity activity, String target, String direction) {
        boolean vertical = !direction.equals("left") && !direction.equals("right");
        int sign = direction.equals("up") || direction.equals("left") ? -1 : 1;
        View found = null;
        if (target != null) {
            found = find(activity, target, true);
        } else {
            List<Root> roots = roots(activity);
            for (int r = roots.size() - 1; r >= 0 && found == null; r--) {
                for (View v : views(roots.get(r).view)) {
                    if (onScreen(v) && (vertical ? v.canScrollVertically(sign) : v.canScrollHorizontally(sign))) {
                        found = v;
                        break;
                    }
                }
            }
        }
        if (found == null) {
            return "nothing to scroll " + direction;
        }
        if (!vertical && found instanceof ViewPager) {
            ViewPager pager = (ViewPager) found;
            pager.setCurrentItem(pager.getCurrentItem() + sign);
            return name(found) + " on page " + pager.getCurrentItem();
        }
        int by = sign * (int) ((vertical ? found.getHeight() : found.getWidth()) * 0.8);
        int dx = vertical ? 0 : by;
        int dy = vertical ? by : 0;
        if (found instanceof RecyclerView) {
            found.scrollBy(dx, dy);
        } else if (found instanceof AbsListView && vertical) {
            ((AbsListView) found).scrollListBy(dy);
        } else {
            found.scrollBy(dx, dy);
        }
        return "scrolled " + name(found) + " " + direction;
    }

    /** The menu that the activity's tool bar (or action bar) shows, or null. */
    static Menu toolbarMenu(Activity activity) {
        View decor = activity.getWindow().peekDecorView();
        if (decor == null) {
            return null;
        }
        for (View v : views(decor)) {
            Menu m = null;
            if (v instanceof android.support.v7.widget.Toolbar) {
                m = ((android.support.v7.widget.Toolbar) v).getMenu();
            } else if (v instanceof android.widget.Toolbar) {
                m = ((android.widget.Toolbar) v).getMenu();
            }
            if (m != null && m.size() > 0) {
                return m;
            }
        }
        return null;
    }

    /** The tool bar's up arrow (or drawer button), as a phone shows it; or null. */
    static View upButton(Activity activity) {
        View decor = activity.getWindow().peekDecorView();
        for (View v : decor == null ? new ArrayList<View>() : views(decor)) {
            if (v instanceof android.support.v7.widget.Toolbar && onScreen(v)) {
                View up = ReflectionHelpers.getField(v, "mNavButtonView");
                if (up != null && up.getParent() == v && onScreen(up)) {
                    return up;
                }
            }
        }
        return null;
    }

    static MenuItem findItem(Activity activity, Menu menu, String target) {
        String wanted = target.startsWith("@") ? target.substring(1).replaceFirst("^id/", "") : target.trim().toLowerCase(Locale.ROOT);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (target.startsWith("@")) {
                    try {
                        if (wanted.equals(activity.getResources().getResourceEntryName(item.getItemId()))) {
                            return item;
                        }
                    } catch (Resources.NotFoundException ignored) {
                    }
                    continue;
                }
                String title = clean(item.getTitle()).toLowerCase(Locale.ROOT);
                if (pass == 0 ? title.equals(wanted) : title.contains(wanted)) {
                    return item;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ drawing

    private static Bitmap frame;

    /**
     * Draws the activity's windows that changed, as the screen does after each change (scrolling
     * pagers and drawers move on as they draw); whether anything was drawn.
     */
    static boolean draw(Activity activity) {
        boolean drawn = false;
        for (Root root : roots(activity)) {
            View v = root.view;
            if (v.isDirty() && v.getWidth() > 0 && v.getHeight() > 0) {
                if (frame == null || frame.getWidth() < v.getWidth() || frame.getHeight() < v.getHeight()) {
                    frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                }
                v.draw(new Canvas(frame));
                drawn = true;
            }
        }
        return drawn;
    }

    // ------------------------------------------------------------------ screenshot

    /** Draws the activity's windows (dialogs over a dimmed screen) into a PNG file. */
    static String screenshot(Activity activity, File file) throws IOException {
        List<Root> roots = roots(activity);
        if (roots.isEmpty()) {
            return "no window to draw";
        }
        View base = roots.get(0).view;
        int w = base.getWidth() > 0 ? base.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int h = base.getHeight() > 0 ? base.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < roots.size(); i++) {
            Root root = roots.get(i);
            int[] at = new int[2];
            if (i > 0) {
                WindowManager.LayoutParams lp = root.params;
                if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                root.view.getLocationOnScreen(at);
                if (at[0] == 0 && at[1] == 0 && (root.view.getWidth() < w || root.view.getHeight() < h)) {
                    int gravity = lp == null || lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
                    Rect out = new Rect();
                    Gravity.apply(Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR),
                            root.view.getWidth(), root.view.getHeight(), new Rect(0, 0, w, h),
                            lp == null ? 0 : lp.x, lp == null ? 0 : lp.y, out);
                    at[0] = out.left;
                    at[1] = out.top;
                }
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.view.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "saved " + file.getAbsolutePath() + " (" + w + "x" + h + ", " + roots.size() + " window" + (roots.size() > 1 ? "s" : "") + ")";
    }
}
