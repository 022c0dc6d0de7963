/*
 * Runs the app inside Robolectric and drives it from text commands, one per line, behaving as the
 * phone around it would. main (or Maven's test runner) reaches run(), which sets up the device's
 * location, network, camera, media store and receivers, opens the launcher activity, and then
 * passes each line to step(). step() runs the command and calls settle(), which advances the main
 * looper in small steps and calls follow() each time. follow() turns the activities and services
 * the app asked for into Robolectric controllers on a back stack and prints what changed. The
 * stack, the service map and the counters of toasts and notifications already printed are shared
 * by all of these and change only on the runner's thread.
 */
package br.com.ixnorio.primespotcity.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.android.gms.location.FusedLocationStandIn;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as its host and lets a person (or a script) use it: starts the
 * stand-in server, opens the launcher activity named in the manifest, then reads one command per
 * line from a file or standard input ("help" lists them). The activities, services, results and
 * permission prompts that the app starts are followed as a phone would.
 *
 * Not a test (its name does not end in Test). Run it through main(), which reads standard input
 * for real: {@code mvn -q test-compile exec:java@app} (the pom's "app" execution), or with a file:
 * {@code ... -Ddriver.script=FILE}. Maven's test runner also runs it, from a file only:
 * {@code mvn -q test -Dtest=AppDriver -Dsurefire.failIfNoSpecifiedTests=false -Ddriver.script=FILE}.
 * Settings (system properties):
 * driver.script (file, or "-" for standard input), driver.port / driver.smtp (stand-in server
 * ports), driver.data (server data file), driver.qualifiers (device), driver.settle (ms a command
 * may wait for background work), driver.log=true (print the app's log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The stand-in server's TLS runs in this JVM on the JDK's provider, which Conscrypt would break.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "pt-rBR-w360dp-h640dp-xhdpi", shadows = AppDriver.VideoFrames.class)
public class AppDriver {

    /**
     * Set by startServer; run() reads it to learn whether main already started a server, and
     * otherwise starts and later stops its own.
     */
    private static final String SERVER_URL = "driver.server.url";
    /**
     * One step of settle: the app's clock moves this far per pass and the loop also sleeps this
     * long in real time, so three quiet passes in a row cost at least 150 ms of app time.
     */
    private static final long STEP_MS = 50;

    static {
        // the phone is in Vitória: its clock shows the city's time, from before the app's host starts
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Sao_Paulo"));
    }

    /** Runs the driver outside Maven's test runner, so it can read standard input. */
    public static void main(String[] args) throws Exception {
        // A first argument overrides driver.script, so it may be a file path or "-" for standard
        // input.
        if (args.length > 0) {
            System.setProperty("driver.script", args[0]);
        }
        // Standard output is rewrapped as auto-flushing UTF-8, so the app's accented texts print
        // as typed and each prompt shows up at once.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        // The server starts before JUnit, so SERVER_URL is already set when run() checks it and no
        // second server is bound to the same ports.
        StandInServer server = startServer();
        // JUnitCore honours @RunWith, so the Robolectric runner builds the Android environment
        // before run() is called.
        Result result = new JUnitCore().run(AppDriver.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        server.stop();
        // The exit code is 0 only if run() ended without a failure; System.exit also ends any
        // threads the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Ports fall back to the server's defaults when driver.port or driver.smtp are unset; a
     * BindException is rethrown with both ports named.
     */
    static StandInServer startServer() throws Exception {
        int port = Integer.getInteger("driver.port", StandInServer.DEFAULT_PORT);
        int smtp = Integer.getInteger("driver.smtp", StandInServer.DEFAULT_SMTP_PORT);
        StandInServer server;
        try {
            server = StandInServer.start(port, Paths.get(System.getProperty("driver.data", StandInServer.DEFAULT_DATA)), smtp);
        } catch (java.net.BindException e) {
            throw new IllegalStateException("port " + port + " or " + smtp + " is taken: is the app or a test run already going?", e);
        }
        // configureJvm is called only after start returned, so it is never applied to a server
        // that failed to bind.
        server.configureJvm();
        System.setProperty(SERVER_URL, server.url());
        System.out.println("stand-in server at " + server.url() + " (HTTP/HTTPS proxy of this JVM), SMTP on port " + server.smtpPort());
        return server;
    }

    // ------------------------------------------------------------------ state

    /** An entry of the back stack: an activity of the app, or a screen of another app. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        final int requestCode;
        /** 2 resumed, 1 paused, 0 stopped. */
        int state = 2;

        /**
         * A Screen starts in state 2 because launch creates activities through setup(), which
         * resumes them; a null controller marks another app's screen, whose activity is then null
         * and whose title comes from the intent.
         */
        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.activity = controller == null ? null : controller.get();
            this.intent = intent;
            this.requestCode = requestCode;
        }

        /**
         * Titles are compared by report(), so two different activities of the same class produce
         * no new "screen:" line.
         */
        String title() {
            return activity != null ? activity.getClass().getSimpleName() : "outside the app: " + describe(intent);
        }
    }

    /**
     * The back stack in order: the last element is the screen in front and index 0 is the task's
     * base activity used by report().
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * One controller per service class name, so a second start of the same service reuses it and
     * only reaches onStartCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Application app;
    private PrintStream out;
    /**
     * The last title printed; report() prints "screen:" only when the front title differs from it.
     */
    private String shownTitle = "";
    /**
     * How many toasts have already been reported; the shadow's list only grows, so a larger size
     * means new toasts.
     */
    private int toastsSeen;
    /**
     * How many notifications have already been printed; report() prints only those at higher
     * indexes.
     */
    private int notificationsSeen;
    /**
     * Changed by the "permissions allow|deny" command and read when the app's next permission
     * prompt is answered.
     */
    private boolean allowPermissions = true;
    /**
     * Incremented before each startCommand, so the first start a service gets has id 1.
     */
    private int serviceStartId;
    /** The app's media players, with whether they were playing when last told. */
    private final Map<ShadowMediaPlayer, Boolean> players = new java.util.concurrent.ConcurrentHashMap<>();
    /** The receivers that the manifest declares, by class name, with their filters. */
    private final Map<String, android.content.IntentFilter> manifestReceivers = new LinkedHashMap<>();

    /**
     * Sets up the device state, launches the app, then reads commands until end of input or quit.
     */
    @Test
    public void run() throws Exception {
        out = System.out;
        app = RuntimeEnvironment.getApplication();
        // Under Maven's test runner main() did not run, so this method starts the server itself
        // and stops it in the finally block.
        StandInServer ownServer = System.getProperty(SERVER_URL) == null ? startServer() : null;
        if (Boolean.getBoolean("driver.log")) {
            ShadowLog.stream = out;
        }
        String qualifiers = System.getProperty("driver.qualifiers");
        if (qualifiers != null) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // This must run before any broadcast, because broadcast() reaches manifest receivers only
        // through the filters collected here.
        takeOverManifestReceivers();
        // the phone's camera app takes photo and video capture, its media store answers for what it hands over
        ResolveInfo camera = new ResolveInfo();
        // A resolver entry for both capture actions in another package makes launch treat the
        // camera as an outside screen, which pick-image later answers with a result.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        camera.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        for (String capture : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(capture), camera);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // as the phone's decoder: every sound or video the app opens plays, a minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each new player is recorded as not playing; report() compares with isReallyPlaying to
        // print start and stop lines.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(shadow, false));
        // Sources opened by file descriptor are named after the raw resource at that offset, so
        // the "playing:" line can show a res/raw name.
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> rawResource(offset));
        // Exceptions on other threads are printed as CRASH lines instead of ending the thread
        // unseen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash("in thread " + t.getName(), e));
        // Both location paths start at the fused provider's current position, so the two agree
        // before the app asks either.
        setDeviceLocation(FusedLocationStandIn.currentLocation().getLatitude(), FusedLocationStandIn.currentLocation().getLongitude());
        // Without a broadcast, since the app is not running yet: it starts on mobile data with
        // Wi-Fi disabled.
        wifi("off", false);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger uses the screen
        try (BufferedReader in = openScript()) {
            // Opening the app goes through step too, so its first screen is settled and reported
            // before any command is read.
            step("start", () -> start());
            String line;
            // Prompts are printed only for a console reading standard input; otherwise each
            // command is echoed, so a script's output reads as a transcript.
            boolean interactive = System.console() != null && "-".equals(System.getProperty("driver.script", "-"));
            while (true) {
                if (interactive) {
                    out.print("> ");
                    out.flush();
                }
                if ((line = in.readLine()) == null) {
                    break;
                }
                line = line.trim();
                // Blank lines and lines starting with # are skipped without running a step or
                // settling.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (!interactive) {
                    out.println("> " + line);
                }
                if (line.equals("quit") || line.equals("exit")) {
                    break;
                }
                final String command = line;
                // The lambda needs an effectively final copy of line, which the loop reassigns.
                step(command, () -> command(command));
            }
        } finally {
            if (ownServer != null) {
                ownServer.stop();
            }
        }
        out.println("bye");
    }

    private BufferedReader openScript() throws Exception {
        // An empty value or "-" means standard input; the surefire property exists only under
        // Maven's test runner, where standard input does not reach this process.
        String script = System.getProperty("driver.script", "-");
        InputStream in;
        if (script.isEmpty() || script.equals("-")) {
            if (System.getProperty("surefire.real.class.path") != null) {
                throw new IllegalStateException("Maven's test runner does not pass standard input on: give -Ddriver.script=FILE");
            }
            in = System.in;
        } else {
            in = new FileInputStream(script);
        }
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * Lets command bodies throw checked exceptions; step() catches every Throwable they throw.
     */
    private interface Action {
        void run() throws Exception;
    }

    /** Runs one command, lets the app settle, and reports what changed on the phone. */
    private void step(String name, Action action) {
        // A failure in the command is sorted by fromApp: the app's own exceptions print as CRASH
        // with a trace, the driver's complaints as a single "error:" line.
        try {
            action.run();
        } catch (Throwable e) {
            if (fromApp(e)) {
                crash("while running \"" + name + "\"", e);
            } else {
                out.println("error: " + e);
            }
        }
        try {
            // Settling runs even after an error, bounded by driver.settle (15000 ms of real time
            // unless set); its result is ignored, and anything it throws, such as an activity
            // failing in onCreate during follow(), is reported as a crash.
            settle(0, Long.getLong("driver.settle", 15000));
        } catch (Throwable e) {
            crash("after \"" + name + "\"", e);
        }
        out.flush();
    }

    /** Whether the app's own code threw it (else it is the driver's complaint about a command). */
    private static boolean fromApp(Throwable e) {
        // Walks the cause chain; a cause equal to its own throwable ends the walk instead of
        // looping on it.
        for (Throwable c = e; c != null; c = c.getCause() == c ? null : c.getCause()) {
            for (StackTraceElement f : c.getStackTrace()) {
                // A frame counts as the app's when its class is under br.com.ixnorio. but outside
                // the driver's package; an IllegalStateException from needActivity has frames only
                // in the driver and the libraries, so it is not the app's.
                if (f.getClassName().startsWith("br.com.ixnorio.") && !f.getClassName().startsWith(AppDriver.class.getPackage().getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void crash(String where, Throwable e) {
        out.println("CRASH " + where + ": " + e);
        // Each throwable of the chain prints at most 8 frames, with a "caused by" line for every
        // one after the first.
        for (Throwable c = e; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c != e) {
                out.println("  caused by " + c);
            }
            StackTraceElement[] frames = c.getStackTrace();
            for (int i = 0; i < Math.min(frames.length, 8); i++) {
                out.println("    at " + frames[i]);
            }
        }
        out.flush();
    }

    // ------------------------------------------------------------------ commands

    private void command(String line) throws Exception {
        // Words come from split, but rest keeps the raw text after the command word, so commands
        // taking free text keep its spacing and quotes until unquote removes the outer pair.
        List<String> a = split(line);
        String cmd = a.get(0).toLowerCase(Locale.ROOT);
        String rest = after(line, 1);
        // The front screen is read once here; commands that change the stack look it up again
        // through top().
        Screen top = top();
        switch (cmd) {
            case "help":
                out.println("tap <text, @id, @id#N (the N-th view on screen with that id when several have it, else its N-th child; from 1), marker N or polyline N> | type <@id or hint> <text>\n"
                        + "back | wait [ms] | texts | screenshot <file.png>\n"
                        + "scroll [@id] [down|up|left|right] | menu [@id or title | home] | activity | notification [n]\n"
                        + "location <lat> <lng> | push <titulo> <descricao> [horario] | push-news <id> | beacon <uuid> <major> <minor> [metres] | beacon none\n"
                        + "wifi <ssid|off|none> | pick-image <file> | permissions allow|deny | permissions grant|revoke <NAME...> | open <uri>\n"
                        + "start | start <activity> [key=value ...] | quit");
                return;
            case "tap": {
                // When the first search finds no view, a map marker is tried only if Ui.roots
                // reports a single window; failing both, a second search with false picks between
                // the "under a dialog" and "nothing matches" messages.
                Activity act = needActivity(top);
                View v = Ui.find(act, unquote(rest), true);
                String marker = v == null && Ui.roots(act).size() == 1 ? Ui.tapMarker(act, unquote(rest)) : null;
                out.println(v != null ? Ui.tap(v) : marker != null ? marker : Ui.find(act, unquote(rest), false) != null
                        ? unquote(rest) + " is under a dialog: close it first" : "nothing on screen matches " + rest);
                return;
            }
            case "type": {
                Activity act = needActivity(top);
                // The field is the second word and the text is everything after it, unquoted, so
                // "type @nome \"Ana Maria\"" sets Ana Maria.
                if (a.size() < 2) {
                    out.println("usage: type <@id or hint> <text>");
                    return;
                }
                View v = Ui.find(act, a.get(1), true);
                if (!(v instanceof EditText)) {
                    out.println(v == null ? "no field matches " + a.get(1) : Ui.name(v) + " is not a text field");
                    return;
                }
                String text = unquote(after(line, 2));
                // Focus goes to the field before the text changes, and the cursor is then placed
                // after the last character: for "abc" the selection is 3.
                v.requestFocus();
                ((EditText) v).setText(text);
                ((EditText) v).setSelection(((EditText) v).getText().length());
                out.println(Ui.name(v));
                return;
            }
            case "back":
                back();
                return;
            case "wait": {
                // With no argument ms is 0 and the command only waits for quiet; the limit is
                // driver.wait, 60000 ms of real time unless set, and the printed time is real
                // time.
                long ms = a.size() > 1 ? Long.parseLong(a.get(1)) : 0;
                long t0 = realMs();
                boolean quiet = settle(ms, Long.getLong("driver.wait", 60000));
                out.println((quiet ? "idle after " : "still busy after ") + (realMs() - t0) + " ms");
                return;
            }
            case "texts":
                // Another app's screen has no views, so only its title is printed for it.
                if (top != null && top.activity == null) {
                    out.println(top.title());
                } else {
                    for (String t : Ui.texts(needActivity(top))) {
                        out.println("  " + t);
                    }
                }
                return;
            case "screenshot":
                out.println(Ui.screenshot(needActivity(top), new File(a.size() > 1 ? a.get(1) : "screenshot.png")));
                return;
            case "scroll": {
                // An optional @id comes first and the direction after it: "scroll up" gives no
                // target and up, "scroll @lista" gives down.
                String target = a.size() > 1 && a.get(1).startsWith("@") ? a.get(1) : null;
                String dir = a.size() > (target == null ? 1 : 2) ? a.get(target == null ? 1 : 2) : "down";
                out.println(Ui.scroll(needActivity(top), target, dir));
                return;
            }
            case "menu":
                menu(needActivity(top), unquote(rest));
                return;
            case "activity":
                StringBuilder sb = new StringBuilder();
                for (Screen s : stack) {
                    sb.append(sb.length() == 0 ? "" : " > ").append(s.title());
                }
                out.println(stack.isEmpty() ? "no activity: the app is closed (\"start\" opens it)" : sb.toString());
                return;
            case "notification":
                // Without an index -1 is passed, which lists the notifications instead of tapping
                // one.
                notification(a.size() > 1 ? Integer.parseInt(a.get(1)) : -1);
                return;
            case "location":
                // Too few words end in an IndexOutOfBoundsException, which step prints as an
                // "error:" line.
                setDeviceLocation(Double.parseDouble(a.get(1)), Double.parseDouble(a.get(2)));
                out.println("device at " + a.get(1) + ", " + a.get(2));
                return;
            case "push":
            case "push-news":
                push(a, cmd.equals("push-news"));
                return;
            case "beacon":
                beacon(a);
                return;
            case "wifi":
                // The whole rest of the line is the network name, so an unquoted name with spaces
                // works; with no word Wi-Fi is turned off.
                wifi(a.size() > 1 ? unquote(rest) : "off", true);
                return;
            case "pick-image":
                pickImage(top, new File(unquote(rest)));
                return;
            case "permissions":
                // Names without a dot get the platform prefix: CAMERA becomes
                // android.permission.CAMERA; these change the granted set directly, without a
                // prompt.
                if (a.size() > 2 && (a.get(1).equals("grant") || a.get(1).equals("revoke"))) {
                    // as in the phone's settings
                    String[] names = new String[a.size() - 2];
                    for (int i = 2; i < a.size(); i++) {
                        names[i - 2] = a.get(i).contains(".") ? a.get(i) : "android.permission." + a.get(i);
                    }
                    if (a.get(1).equals("grant")) {
                        shadowOf(app).grantPermissions(names);
                    } else {
                        shadowOf(app).denyPermissions(names);
                    }
                    out.println(a.get(1) + "ed " + String.join(", ", names));
                    return;
                }
                // Only the word deny makes prompts fail; "permissions" alone, or any other word,
                // allows them.
                allowPermissions = a.size() < 2 || !a.get(1).equals("deny");
                out.println("permission prompts will be " + (allowPermissions ? "allowed" : "denied"));
                return;
            case "open":
                // as a browser or another app hands a link over
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(unquote(rest))).addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
                return;
            case "start":
                // A named activity can be opened at any time; a bare start opens the launcher
                // activity only when the stack is empty.
                if (a.size() > 1) {
                    startActivity(a);
                } else if (stack.isEmpty()) {
                    start();
                } else {
                    out.println("the app is open already");
                }
                return;
            default:
                out.println("unknown command \"" + cmd + "\" (help lists the commands)");
        }
    }

    /**
     * The IllegalStateException is thrown from the driver's package, so step prints it as a plain
     * error rather than a crash.
     */
    private Activity needActivity(Screen top) {
        if (top == null) {
            throw new IllegalStateException("the app is closed (\"start\" opens it)");
        }
        if (top.activity == null) {
            throw new IllegalStateException(top.title() + " (\"back\" returns to the app)");
        }
        return top.activity;
    }

    /** Opens the activity that the manifest marks MAIN/LAUNCHER, as the home screen would. */
    private void start() {
        // When the package manager gives no launch intent, the first activity matching
        // MAIN/LAUNCHER in this package is used, and a manifest without one throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
            }
            launch = main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        }
        // launch acts on NEW_TASK only together with CLEAR_TASK, so this start adds the launcher
        // activity on top of whatever is already on the stack.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launch(launch, -1);
    }

    /** Opens an activity of the manifest (its name, or the end of it) with string extras, as {@code am start} does. */
    private void startActivity(List<String> a) throws Exception {
        Intent intent = null;
        // Each declared activity is checked and the last match wins; matching a full name or a
        // dot-separated tail means "MainActivity" matches x.MainActivity but "Activity" does not.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(a.get(1)) || info.name.endsWith("." + a.get(1))) {
                intent = new Intent().setClassName(app, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (intent == null) {
            out.println("no activity " + a.get(1) + " in the manifest");
            return;
        }
        // Every extra is a string; the first word without '=' stops the command before anything is
        // launched.
        for (String extra : a.subList(2, a.size())) {
            int eq = extra.indexOf('=');
            if (eq < 0) {
                out.println("not key=value: " + extra);
                return;
            }
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        launch(intent, -1);
    }

    private void back() {
        // Another app's screen is left with RESULT_CANCELED, so an activity below that asked for a
        // result receives the cancellation.
        Screen top = top();
        if (top == null) {
            out.println("the app is closed");
            return;
        }
        if (top.activity == null) {
            out.println("left " + top.title());
            finish(top, Activity.RESULT_CANCELED, null);
            return;
        }
        // the back key goes to the window in front, as on a phone (a dialog, or an activity that reads the key, takes it first)
        List<Ui.Root> roots = Ui.roots(top.activity);
        // The last root is the window in front, so a dialog gets the key before the activity under
        // it.
        View window = roots.get(roots.size() - 1).view;
        // A down and an up event are sent as a pair; an activity that finishes on back is picked
        // up by follow() through isFinishing.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // After the key, isAttachedToWindow tells whether the dialog closed; with only one window
        // the activity's title is printed.
        out.println(roots.size() > 1 ? "back on the " + (window.isAttachedToWindow() ? "dialog (still open)" : "dialog (closed)") : "back on " + top.title());
    }

    private void menu(Activity activity, String target) {
        // The up arrow is tapped as a view when Ui.upButton finds one; otherwise the home item
        // goes through the shadow's clickMenuItem, whose boolean picks the message.
        if (target.equals("home") || target.equals("up")) {
            View up = Ui.upButton(activity);
            out.println(up != null ? Ui.tap(up) : shadowOf(activity).clickMenuItem(android.R.id.home) ? "tapped the up arrow" : "the up arrow did nothing");
            return;
        }
        // A toolbar's menu is used when Ui.toolbarMenu returns one; otherwise the options menu is
        // built here, created and then prepared in the order the framework calls them.
        Menu menu = Ui.toolbarMenu(activity);
        boolean built = false;
        if (menu == null) {
            // no tool bar shows it: the options menu as the activity and its fragments make it
            menu = new MenuBuilder(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            built = true;
        }
        if (target.isEmpty()) {
            // Hidden items are left out of the list and disabled ones are marked.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    out.println("  " + item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
                }
            }
            boolean any = false;
            for (int i = 0; i < menu.size(); i++) {
                any |= menu.getItem(i).isVisible();
            }
            if (!any) {
                out.println("this screen has no menu");
            }
            return;
        }
        // A built menu has no listener of its own, so the choice goes to the activity's
        // onMenuItemSelected; a toolbar menu runs its item through performIdentifierAction so the
        // toolbar's listener sees it.
        MenuItem item = Ui.findItem(activity, menu, target);
        if (item == null || !item.isVisible()) {
            out.println("no menu item " + target);
        } else if (built) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            out.println("chose " + item.getTitle());
        } else {
            menu.performIdentifierAction(item.getItemId(), 0);
            out.println("chose " + item.getTitle());
        }
    }

    private void notification(int index) throws Exception {
        // Indexes count from 0 over the active notifications, the same numbering the listing
        // prints.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] active = shadowOf(nm).getActiveNotifications();
        if (index < 0) {
            for (int i = 0; i < active.length; i++) {
                out.println("  " + i + ": " + describe(active[i].getNotification()));
            }
            if (active.length == 0) {
                out.println("no notifications");
            }
            return;
        }
        if (index >= active.length) {
            out.println("no notification " + index);
            return;
        }
        StatusBarNotification sbn = active[index];
        Notification n = sbn.getNotification();
        out.println("tapped notification " + describe(n));
        // An auto-cancel notification is removed before its intent is sent, as tapping on a phone
        // does.
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(sbn.getTag(), sbn.getId());
        }
        if (n.contentIntent != null) {
            // Sending records the start on the shadow application; the activity opens in the next
            // follow(), during this step's settle.
            n.contentIntent.send();
        }
    }

    /** A push message as the system hands it to the app's push service: its data as string extras. */
    private void push(List<String> a, boolean news) {
        // A news push needs an id and an alert needs a title and a description, so the minimum
        // word counts are 2 and 3.
        if (a.size() < (news ? 2 : 3)) {
            out.println(news ? "usage: push-news <id>" : "usage: push <titulo> <descricao> [horario]");
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("tipo", news ? "NOTICIA" : "ALERTA");
        if (news) {
            data.put("id", a.get(1));
        } else {
            data.put("titulo", a.get(1));
            data.put("descricao", a.get(2));
            // Without a time, the current time is taken from the app's clock, formatted as HH:mm
            // in the default zone set in the static block.
            data.put("horario", a.size() > 3 ? a.get(3) : new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date()));
        }
        // The action and package let startService resolve the message to the app's declared
        // service; each data entry becomes a string extra.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        out.println("push message " + data);
        startService(message);
    }

    /** One scan cycle of the beacon scanner: it found this beacon (or none). */
    private void beacon(List<String> a) {
        // "beacon none" reports a scan with an empty list; any other word count below 4 prints
        // usage.
        List<Beacon> found = new ArrayList<>();
        if (a.size() >= 4) {
            double metres = a.size() > 4 ? Double.parseDouble(a.get(4)) : 1.0;
            int txPower = -59;
            // The signal falls 20 dB per tenfold distance from txPower: at 1 m rssi is -59, and at
            // 2 m it is -59 - 6.02, rounded to -65.
            int rssi = (int) Math.round(txPower - 20 * Math.log10(metres));
            found.add(new Beacon.Builder().setId1(a.get(1)).setId2(a.get(2)).setId3(a.get(3))
                    .setTxPower(txPower).setRssi(rssi).build());
        } else if (a.size() < 2 || !a.get(1).equals("none")) {
            out.println("usage: beacon <uuid> <major> <minor> [metres] | beacon none");
            return;
        }
        // The library's static report hands the list to the app's ranging code as one scan cycle.
        BeaconManager.reportRangedBeacons(found);
        out.println(found.isEmpty() ? "scan found no beacon" : String.format(Locale.ROOT, "scan found %s at %.1f m", found.get(0), found.get(0).getDistance()));
    }

    /** Joins the Wi-Fi network ssid, or leaves Wi-Fi for mobile data (off) or for no network (none). */
    private void wifi(String ssid, boolean broadcast) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each call builds a fresh WifiInfo, so turning Wi-Fi off leaves connection info with no
        // SSID set.
        WifiInfo info = ShadowWifiInfo.newInstance();
        NetworkInfo network;
        if (ssid.equals("off") || ssid.equals("none")) {
            wm.setWifiEnabled(false);
            // "none" leaves no active network at all; "off" leaves a connected mobile network.
            network = ssid.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        } else {
            wm.setWifiEnabled(true);
            // The SSID is wrapped in double quotes, the form WifiInfo uses for a readable network
            // name.
            shadowOf(info).setSSID("\"" + ssid + "\"");
            shadowOf(info).setBSSID("02:00:00:00:01:00");
            shadowOf(info).setRssi(-55);
            network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        }
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(cm).setActiveNetworkInfo(network);
        // At setup the app is not running, so only the managers' state is set and nothing is
        // broadcast.
        if (!broadcast) {
            return; // the phone's state before the app starts
        }
        // The connectivity broadcast carries the new network, or EXTRA_NO_CONNECTIVITY when there
        // is none.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (network != null) {
            change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network);
        } else {
            change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        broadcast(change);
        out.println(network == null ? "no network" : network.getType() == ConnectivityManager.TYPE_WIFI ? "on Wi-Fi \"" + ssid + "\"" : "Wi-Fi off, on mobile data");
    }

    /**
     * Robolectric makes one instance of each manifest receiver before the application exists; a
     * phone makes a new one for each broadcast, after the application's onCreate. The driver
     * keeps their filters and delivers its broadcasts that way.
     */
    private void takeOverManifestReceivers() throws Exception {
        // receivers is null when the manifest declares none, hence the check.
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
        List<String> declared = new ArrayList<>();
        if (info.receivers != null) {
            for (ActivityInfo r : info.receivers) {
                declared.add(r.name);
            }
        }
        // Only receivers whose class the manifest declares are unregistered and keep their filter;
        // receivers registered at run time by the app's own code stay registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            String name = w.broadcastReceiver.getClass().getName();
            if (declared.contains(name)) {
                manifestReceivers.put(name, w.intentFilter);
                w.context.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /** Sends a broadcast as the system does: to registered receivers and to a new instance of each matching manifest receiver. */
    private void broadcast(final Intent intent) throws Exception {
        // Dynamically registered receivers get the intent through the platform's sendBroadcast;
        // manifest receivers are handled below.
        app.sendBroadcast(intent);
        for (Map.Entry<String, android.content.IntentFilter> r : manifestReceivers.entrySet()) {
            // A match of zero or more is a hit; the content resolver lets a filter with data types
            // resolve the intent's type.
            if (r.getValue().match(app.getContentResolver(), intent, false, "driver") >= 0) {
                final android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver)
                        Class.forName(r.getKey(), true, AppDriver.class.getClassLoader()).getDeclaredConstructor().newInstance();
                // Each matching receiver is a new instance built through its no-argument
                // constructor, and onReceive is posted to the main looper, so it runs during the
                // next settle, not here.
                new android.os.Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(app, intent));
            }
        }
    }

    private void setDeviceLocation(double lat, double lng) {
        // The fused provider and both LocationManager providers get the same point, so the app
        // sees it whichever it listens to.
        FusedLocationStandIn.pushLocation(lat, lng);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            // The fix is stamped with the app's clock and elapsed time, so a check on a fix's age
            // sees it as new.
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** The gallery (or camera) that the app opened gives back this image. */
    private void pickImage(Screen top, File image) throws Exception {
        // Needs another app's screen in front that was opened for a result; a picker opened
        // without a request code cannot give anything back.
        if (top == null || top.activity != null || top.requestCode < 0) {
            out.println("no gallery or camera is open (tap the app's photo button first)");
            return;
        }
        if (!image.isFile()) {
            out.println("no such file: " + image.getAbsolutePath());
            return;
        }
        Intent request = top.intent;
        // A chooser is unwrapped so the action and output of the intent inside it are checked.
        if (Intent.ACTION_CHOOSER.equals(request.getAction()) && request.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            request = request.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()) || MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction());
        // A camera given EXTRA_OUTPUT writes the image to that uri's file and returns RESULT_OK
        // with no data, as capture intents do.
        if (camera && output != null) {
            Files.copy(image.toPath(), cameraFile(output).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            out.println("camera wrote " + image.getName() + " to " + output);
            finish(top, Activity.RESULT_OK, null);
        } else {
            // as a phone's gallery or video camera: the file's uri in the media store, with no type
            Uri uri = MediaStoreStandIn.add(image.getAbsoluteFile());
            out.println((camera ? "camera recorded " : "gallery picked ") + image.getName() + " as " + uri);
            finish(top, Activity.RESULT_OK, new Intent().setData(uri));
        }
    }

    /** As the phone's decoder: every video has a frame to show (one plain colour). */
    @org.robolectric.annotation.Implements(android.media.MediaMetadataRetriever.class)
    public static class VideoFrames extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        /**
         * Only when Robolectric has no frame for the source is a 160 by 120 bitmap filled with a
         * single colour returned.
         */
        @Override
        @org.robolectric.annotation.Implementation
        protected android.graphics.Bitmap getFrameAtTime(long time, int option) {
            android.graphics.Bitmap frame = super.getFrameAtTime(time, option);
            if (frame == null) {
                frame = android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888);
                frame.eraseColor(0xff607d8b);
            }
            return frame;
        }
    }

    /** The phone's media store: the files that the gallery or the camera handed over, content://media/external/{images|video}/media/N (other files .../file/N). */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        /**
         * Static, so every instance of the provider and the add calls share one list; a uri's
         * number is the file's 1-based position in it.
         */
        private static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            String type = type(file);
            return Uri.parse("content://media/external/" + (type.startsWith("video/") ? "video/media/" : type.startsWith("image/") ? "images/media/" : "file/") + files.size());
        }

        private static File file(Uri uri) {
            // The last path segment minus one indexes the list, so /1 is the first file added.
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        private static String type(File file) {
            String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
            // Names with an unknown extension fall back to application/octet-stream.
            return type != null ? type : "application/octet-stream";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File f = file(uri);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(MediaStore.MediaColumns.DATA, f.getPath());
            row.put(MediaStore.MediaColumns.SIZE, f.length());
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
            String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            android.database.MatrixCursor.RowBuilder values = cursor.newRow();
            for (String c : columns) {
                values.add(row.get(c));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return type(file(uri));
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only whatever the mode asks for.
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The file behind the app's own FileProvider uri that the camera writes to. (Writing through
     * the content resolver needs java.io opened to Robolectric on this JDK.)
     */
    private File cameraFile(Uri uri) throws Exception {
        // A file uri names its path directly; any other uri is resolved through FileProvider's
        // path strategy for its authority, called by reflection.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Object strategy = org.robolectric.util.ReflectionHelpers.callStaticMethod(android.support.v4.content.FileProvider.class, "getPathStrategy",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Context.class, app),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, uri.getAuthority()));
        return org.robolectric.util.ReflectionHelpers.callInstanceMethod(strategy, "getFileForUri",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Uri.class, uri));
    }

    // ------------------------------------------------------------------ the phone: activities

    private Screen top() {
        // Null when no screen is open, which the callers read as the app being closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Starts what the intent names: an activity of the app (honouring its flags) or another app's screen. */
    private void launch(Intent intent, int requestCode) {
        // A permission request from the app is answered as a prompt and adds no screen.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            answerPermissions(intent);
            return;
        }
        PackageManager pm = app.getPackageManager();
        ResolveInfo ri = pm.resolveActivity(intent, 0);
        String className = null;
        ActivityInfo info = null;
        // An intent resolving to this package uses the target of an alias, when there is one, as
        // the class to create.
        if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
            info = ri.activityInfo;
            className = info.targetActivity != null ? info.targetActivity : info.name;
        } else if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            className = intent.getComponent().getClassName();
            out.println("warning: " + className + " is not declared in the manifest (a phone would throw ActivityNotFoundException)");
        }
        Screen top = top();
        // Anything else is another app's screen: the front activity pauses, the screen is pushed
        // and the activity below then stops.
        if (className == null) {
            pause(top);
            stack.add(new Screen(null, intent, requestCode));
            stop(top);
            return;
        }
        int flags = intent.getFlags();
        int mode = info == null ? ActivityInfo.LAUNCH_MULTIPLE : info.launchMode;
        // NEW_TASK together with CLEAR_TASK destroys every screen before the new activity is
        // created.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(top());
            }
            top = null;
        }
        Screen existing = null;
        // The last live instance of the class wins, that is the one nearest the top.
        for (Screen s : stack) {
            if (s.activity != null && !s.activity.isFinishing() && s.activity.getClass().getName().equals(className)) {
                existing = s;
            }
        }
        // Reuse means the existing instance gets onNewIntent: any launch mode other than standard,
        // or the SINGLE_TOP flag.
        boolean reuse = mode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // With CLEAR_TOP, singleTask or singleInstance, every screen above the existing instance
        // is destroyed first.
        if (existing != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)) {
            while (top() != existing) {
                destroy(top());
            }
            // A reused instance that was stopped is restarted, then paused, given the new intent
            // and resumed; otherwise it is destroyed and a new one is created below: CLEAR_TOP on
            // a standard activity recreates it.
            if (reuse) {
                if (existing.state == 0) {
                    existing.controller.restart();
                    existing.state = 1;
                }
                pause(existing);
                existing.controller.newIntent(parcelled(intent));
                resume(existing, null, 0, null);
                return;
            }
            destroy(existing);
            top = top();
        } else if (top != null && top.activity != null && top.activity.getClass().getName().equals(className) && reuse) {
            pause(top);
            top.controller.newIntent(parcelled(intent));
            resume(top, null, 0, null);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(className, true, AppDriver.class.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("no class " + className);
            return;
        }
        pause(top);
        // The activity gets a parcelled copy with an explicit class, while the Screen keeps the
        // original intent, which resume passes to receiveResult.
        Intent copy = parcelled(intent).setClassName(app, className);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, copy);
        stack.add(new Screen(controller, intent, requestCode));
        try {
            // setup runs the creation lifecycle through resume; if it throws, the new screen is
            // removed and the one below resumed before the exception goes on to step.
            controller.setup().windowFocusChanged(true);
        } catch (RuntimeException e) {
            stack.remove(stack.size() - 1);
            resume(top, null, 0, null);
            throw e;
        }
        // The old front stops only after the new one is up, so the order is old pause, new create
        // and resume, old stop.
        stop(top);
    }

    private void pause(Screen s) {
        // Only a resumed activity is paused; outside screens and stopped activities are left as
        // they are.
        if (s != null && s.activity != null && s.state == 2) {
            s.controller.pause();
            s.state = 1;
        }
    }

    private void stop(Screen s) {
        // Pausing first keeps the order; the instance state is saved just before onStop.
        pause(s);
        if (s != null && s.activity != null && s.state == 1) {
            s.controller.saveInstanceState(new android.os.Bundle()).stop();
            s.state = 0;
        }
    }

    /** Brings a stopped or paused activity back; the result it waits for comes before onResume. */
    private void resume(Screen s, Screen result, int resultCode, Intent data) {
        // Outside screens have no lifecycle; a stopped activity restarts first.
        if (s == null || s.activity == null) {
            return;
        }
        if (s.state == 0) {
            s.controller.restart();
        }
        // A result is delivered before onResume and only when the finished screen asked with a
        // request code; if receiveResult throws, onActivityResult is called with the stored code.
        if (result != null && result.requestCode >= 0) {
            try {
                shadowOf(s.activity).receiveResult(result.intent, resultCode, data);
            } catch (RuntimeException e) {
                shadowOf(s.activity).callOnActivityResult(result.requestCode, resultCode, data);
            }
        }
        if (s.state != 2) {
            s.controller.resume();
            s.state = 2;
        }
    }

    /** Removes a screen; when it was on top, the one below comes back and gets its result. */
    private void finish(Screen s, int resultCode, Intent data) {
        // A screen that is not in front is destroyed without giving any result.
        int i = stack.indexOf(s);
        if (i != stack.size() - 1) {
            destroy(s);
            return;
        }
        // An activity's own setResult values, read from its shadow, replace the codes passed in;
        // outside screens keep what the caller passed.
        if (s.activity != null) {
            ShadowActivity shadow = shadowOf(s.activity);
            resultCode = shadow.getResultCode();
            data = shadow.getResultIntent();
        }
        // The finishing screen pauses and leaves the stack, the one below resumes with the result,
        // and only then is the finished one stopped and destroyed.
        pause(s);
        stack.remove(i);
        resume(top(), s, resultCode, parcelled(data));
        destroy(s);
    }

    private void destroy(Screen s) {
        // It leaves the stack first; a state of -1 marks it destroyed, so a second destroy skips
        // the lifecycle calls.
        stack.remove(s);
        if (s.activity != null && s.state >= 0) {
            stop(s);
            s.controller.destroy();
            s.state = -1;
        }
    }

    // ------------------------------------------------------------------ the phone: what happens by itself

    /**
     * Does what the system would after the app acts: opens the activities and services it
     * started, removes finished activities, answers permission prompts, and tells what appeared
     * (toasts, notifications, a new screen).
     */
    private void follow() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // The started activities are launched in the reverse of the order they are polled, since
        // each one is put at the head of the list.
        for (ShadowActivity.IntentForResult s; (s = shadowApp.getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
        }
        // Cleared so the same starts are not seen again on the next pass.
        shadowApp.clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            launch(s.intent, s.requestCode);
        }
        for (Intent service; (service = shadowApp.getNextStartedService()) != null; ) {
            startService(service);
        }
        // A stopped service is destroyed only if this driver started it, and it leaves the map so
        // a later start creates it anew.
        for (Intent stopped; (stopped = shadowApp.getNextStoppedService()) != null; ) {
            ResolveInfo ri = app.getPackageManager().resolveService(stopped, 0);
            ServiceController<? extends Service> sc = ri == null ? null : services.remove(ri.serviceInfo.name);
            if (sc != null) {
                sc.destroy();
                out.println("service stopped: " + ri.serviceInfo.name);
            }
        }
        // A copy is looped over because finish removes screens from the stack.
        for (Screen s : new ArrayList<>(stack)) {
            if (s.activity != null && s.activity.isFinishing()) {
                // The 0 and null are replaced inside finish by the activity's own result.
                finish(s, 0, null);
            }
        }
        Screen top = top();
        if (top != null && top.activity != null && top.state >= 0) {
            // Robolectric's getCurrentFocus answers from a field of its own: keep it true
            shadowOf(top.activity).setCurrentFocus(top.activity.getWindow().getCurrentFocus());
            // as the phone's renderer: a shown TextureView gets its surface (Robolectric draws none)
            for (View v : Ui.views(top.activity.getWindow().getDecorView())) {
                // A surface is given only to an attached, laid-out TextureView that has a listener
                // and no surface yet, so each view is told once.
                if (v instanceof TextureView && v.isAttachedToWindow() && v.getWidth() > 0 && ((TextureView) v).getSurfaceTexture() == null
                        && ((TextureView) v).getSurfaceTextureListener() != null) {
                    android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
                    // The field is set by reflection so getSurfaceTexture returns the surface from
                    // now on, before the listener is called.
                    org.robolectric.util.ReflectionHelpers.setField(v, "mSurface", surface);
                    ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
                }
            }
        }
        // Reporting runs after all starts, stops and finishes of this pass, so it sees the final
        // front screen.
        report();
    }

    /** The system's permission prompt: the person allows (or denies) and the activity in front gets the answer. */
    private void answerPermissions(Intent request) {
        // A request without names is answered with empty arrays.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null) {
            names = new String[0];
        }
        int[] results = new int[names.length];
        // Every permission in one prompt gets the same answer, chosen by the permissions command.
        java.util.Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allowPermissions) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        out.println("permission prompt " + String.join(", ", names) + ": " + (allowPermissions ? "allowed" : "denied"));
        Screen top = top();
        if (top != null && top.activity != null) {
            // The answer goes at once to the front activity, matched by the request intent, with
            // names and results in the same order.
            shadowOf(top.activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
    }

    private void startService(Intent intent) {
        // Only services declared in this package are started; anything else prints a message.
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        if (ri == null || ri.serviceInfo == null || !app.getPackageName().equals(ri.serviceInfo.packageName)) {
            out.println("service not in the manifest: " + describe(intent));
            return;
        }
        String name = ri.serviceInfo.name;
        ServiceController<? extends Service> sc = services.get(name);
        // The first start creates the service and prints its short class name; later starts reuse
        // the controller.
        if (sc == null) {
            try {
                Class<? extends Service> type = Class.forName(name, true, AppDriver.class.getClassLoader()).asSubclass(Service.class);
                sc = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                out.println("no class " + name);
                return;
            }
            services.put(name, sc);
            out.println("service started: " + name.substring(name.lastIndexOf('.') + 1));
        }
        // Each start delivers a parcelled copy of the intent with flags 0 and the next start id.
        sc.withIntent(parcelled(intent)).startCommand(0, ++serviceStartId);
    }

    private void report() {
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // Only the newest toast's text is printed, even when several appeared since the last
        // report.
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Notifications posted since the last report are printed in order, including those already
        // cancelled.
        for (int i = notificationsSeen; i < all.size(); i++) {
            out.println("notification: " + describe(all.get(i)));
        }
        notificationsSeen = all.size();
        // A line is printed only when a player's playing state differs from the one last printed.
        for (Map.Entry<ShadowMediaPlayer, Boolean> p : players.entrySet()) {
            boolean playing = p.getKey().isReallyPlaying();
            if (playing != p.getValue()) {
                p.setValue(playing);
                out.println((playing ? "playing: " : "stopped playing: ") + org.robolectric.util.ReflectionHelpers.getField(p.getKey().getDataSource(), "dataSource"));
            }
        }
        Screen top = top();
        String title = top == null ? "the app is closed" : top.title();
        // On a new front screen the activity manager's tasks and process importance are updated,
        // so an outside screen or a closed app leaves no task and the process reads as cached
        // rather than foreground.
        if (!title.equals(shownTitle)) {
            shownTitle = title;
            out.println("screen: " + title);
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            if (top != null && top.activity != null) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = top.activity.getComponentName();
                // The base activity is the stack's first screen, or the front one when that first
                // screen belongs to another app.
                task.baseActivity = stack.get(0).activity != null ? stack.get(0).activity.getComponentName() : task.topActivity;
                tasks.add(task);
            }
            shadowOf(am).setTasks(tasks);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
            process.importance = tasks.isEmpty() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf(am).setProcesses(Collections.singletonList(process));
        }
    }

    /**
     * Lets time pass (at least advanceMs of the app's clock, in steps that also take real time)
     * and then until the main looper and the background executors are quiet, up to boundMs of
     * real time. Returns whether it became quiet.
     */
    private boolean settle(long advanceMs, long boundMs) throws Exception {
        // Real time started is measured from here; advanced counts the app time moved, in STEP_MS
        // pieces.
        long start = realMs();
        long advanced = 0;
        int quiet = 0;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            // Each pass moves the main looper's clock by one step and runs what becomes due.
            main.idleFor(Duration.ofMillis(STEP_MS));
            advanced += STEP_MS;
            Screen top = top();
            // the screen is drawn after each change; animations get a second to end
            boolean drawn = top != null && top.activity != null && top.state == 2 && Ui.draw(top.activity) && advanced < 1000;
            follow();
            // a playing sound's timed updates go on: they don't keep a command waiting
            boolean busy = br.com.ixnorio.primespotcity.AppTests.backgroundBusy(!players.containsValue(true)) || !main.isIdle() || drawn;
            // Quiet passes count only once advanceMs has passed; a "wait 500" needs 10 steps to
            // reach 500 ms and then three quiet passes, so at least 13.
            quiet = busy || advanced < advanceMs ? 0 : quiet + 1;
            if (quiet >= 3) {
                return true;
            }
            // The real-time limit grows by advanceMs, so a long wait is not cut short by the
            // default bound.
            if (realMs() - start > boundMs + advanceMs) {
                return false;
            }
            // The sleep gives the app's background threads real time between passes.
            Thread.sleep(STEP_MS);
        }
    }

    // ------------------------------------------------------------------ small helpers

    /** Real time: System.currentTimeMillis is the app's (paused) clock inside Robolectric. */
    private static long realMs() {
        // Wall-clock time from Instant, used for the limits and the times the wait command prints.
        return Instant.now().toEpochMilli();
    }

    private static String describe(Intent intent) {
        // A chooser is described by the intent inside it, as action, component, data, type and
        // sorted extra keys; the final trim drops the leading space when there is no action.
        Intent shown = intent;
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            shown = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(shown.getAction() != null ? shown.getAction() : "");
        if (shown.getComponent() != null) {
            sb.append(' ').append(shown.getComponent().flattenToShortString());
        }
        if (shown.getData() != null) {
            sb.append(' ').append(shown.getData());
        }
        if (shown.getType() != null) {
            sb.append(" (").append(shown.getType()).append(')');
        }
        if (shown.getExtras() != null && !shown.getExtras().isEmpty()) {
            sb.append(" extras ").append(new java.util.TreeSet<>(shown.getExtras().keySet()));
        }
        return sb.toString().trim();
    }

    private static String describe(Notification n) {
        // Printed as "title / text"; a missing part is left out.
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return (title == null ? "" : title) + (text == null ? "" : " / " + text);
    }

    /** The name of the app's raw resource at this offset of its package (what a player opened by descriptor plays). */
    private String rawResource(long offset) {
        // Each raw resource is opened and its start offset compared; resources that cannot be
        // opened by descriptor throw and are skipped.
        for (java.lang.reflect.Field f : br.com.ixnorio.primespotcity.R.raw.class.getFields()) {
            try (android.content.res.AssetFileDescriptor afd = app.getResources().openRawResourceFd(f.getInt(null))) {
                if (afd.getStartOffset() == offset) {
                    return "res/raw/" + f.getName();
                }
            } catch (Exception e) {
                // compressed, or not the one
            }
        }
        return "a file descriptor at " + offset;
    }

    /** A copy of the intent as the system hands it from one app or screen to another: through a Parcel. */
    private Intent parcelled(Intent intent) {
        // Writing, rewinding and reading back gives a separate intent, and the app's class loader
        // lets its own Parcelable extras be read from it.
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            // The parcel is recycled even when reading fails.
            p.recycle();
        }
    }

    /** Words of a command line; "double quotes" keep spaces. */
    static List<String> split(String line) {
        // Quotes toggle a mode where spaces stay in the word and are not kept themselves: tap
        // "Sair agora" x gives [tap, Sair agora, x], and "" alone gives one empty word.
        List<String> words = new ArrayList<>();
        StringBuilder w = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (w == null) {
                    w = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (w != null) {
                    words.add(w.toString());
                    w = null;
                }
            } else {
                if (w == null) {
                    w = new StringBuilder();
                }
                w.append(c);
            }
        }
        if (w != null) {
            words.add(w.toString());
        }
        return words;
    }

    /** The raw rest of the line after its first n words. */
    static String after(String line, int n) {
        // Words are skipped with the same quoting rules as split, so after("type @nome \"Ana
        // Maria\"", 2) returns "Ana Maria" still wrapped in its quotes.
        int i = 0;
        for (int w = 0; w < n; w++) {
            while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
                i++;
            }
            boolean quoted = false;
            while (i < line.length() && (quoted || !Character.isWhitespace(line.charAt(i)))) {
                if (line.charAt(i) == '"') {
                    quoted = !quoted;
                }
                i++;
            }
        }
        return line.substring(i).trim();
    }

    /**
     * Strips one pair of quotes only when both ends have one: a lone quote character is returned
     * unchanged.
     */
    private static String unquote(String s) {
        s = s.trim();
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
