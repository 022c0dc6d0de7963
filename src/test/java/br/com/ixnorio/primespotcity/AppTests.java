package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, letting the app settle, following its screens. */
public final class AppTests {

    private static StandInServer server;

    private AppTests() {
    }

    /** The stand-in server with its shipped data, once per test JVM; the app's JVM settings point at it. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(StandInServer.DEFAULT_PORT, Paths.get(StandInServer.DEFAULT_DATA),
                    StandInServer.DEFAULT_SMTP_PORT);
            server.configureJvm();
        }
        return server;
    }

    /** Runs the main looper and waits (real time, bounded) until no background work is left. */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        int quiet = 0;
        while (quiet < 3 && System.nanoTime() < end) {
            main.idleFor(Duration.ofMillis(50));
            quiet = backgroundBusy() || !main.isIdle() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** Holds the AndroidAnnotations tasks started from now on, in order, until releaseBackground. */
    public static List<Runnable> holdBackground() {
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        BackgroundExecutor.setExecutor(held::add);
        return held;
    }

    /** New AndroidAnnotations tasks run again; held ones are run with BackgroundExecutor.DEFAULT_EXECUTOR. */
    public static void releaseBackground() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    /** Whether an AndroidAnnotations or AsyncTask worker still runs or waits. */
    public static boolean backgroundBusy() {
        return backgroundBusy(true);
    }

    /** The same; a task waiting for a later time counts only when delayed is true. */
    public static boolean backgroundBusy(boolean delayed) {
        List<Executor> executors = new ArrayList<>();
        executors.add(BackgroundExecutor.DEFAULT_EXECUTOR);
        executors.add(AsyncTask.THREAD_POOL_EXECUTOR);
        executors.add(ReflectionHelpers.<Executor>getStaticField(BackgroundExecutor.class, "executor"));
        for (Executor e : executors) {
            if (e instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) e;
                if (pool.getActiveCount() > 0) {
                    return true;
                }
                for (Runnable r : pool.getQueue()) {
                    if (delayed || !(r instanceof Delayed) || ((Delayed) r).getDelay(TimeUnit.MILLISECONDS) <= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Starts an activity from the intent the app built, and lets it settle. */
    public static Activity start(Intent intent) throws Exception {
        assertNotNull("an activity was started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The next activity that {@code from} started, started in turn. */
    public static Activity follow(Activity from) throws Exception {
        settle();
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The texts of the shown TextViews (buttons and fields too), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
