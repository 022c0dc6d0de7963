package br.com.ixnorio.primespotcity.places;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import br.com.ixnorio.primespotcity.AppTests;
import br.com.ixnorio.primespotcity.R;
import standin.StandInServer;

import static org.junit.Assert.fail;

/** What the tests of places, tourism, videos and social photos share. */
public final class Screens {

    private Screens() {
    }

    /** The fragment ContentActivity shows now. */
    static Fragment shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The titles of the rows of the shown list, its header first. */
    static List<String> rows(Activity activity) {
        RecyclerView list = laidOut(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.content_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row of the shown list with this title, and lets the app settle. */
    static void tapRow(Activity activity, String title) throws Exception {
        RecyclerView list = laidOut(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.content_title)).getText().toString())) {
                row.performClick();
                AppTests.settle();
                return;
            }
        }
        fail("no row " + title + " in " + rows(activity));
    }

    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = shown(activity).getView().findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The map that the map fragment inside this fragment shows. */
    static GoogleMap map(Fragment fragment) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        AppTests.settle();
        return map[0];
    }

    /**
     * Makes another stand-in server, on the shipped data as edit changes it, answer for the hosts
     * written in the code (it becomes the JVM's proxy) until restore.
     */
    public static StandInServer hostsOn(Consumer<JsonObject> edit) throws Exception {
        AppTests.server();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        Path file = Files.createTempFile("dados", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        StandInServer other = StandInServer.start(0, file, 0);
        StandInServer.configureJvm(other.port(), StandInServer.DEFAULT_SMTP_PORT);
        return other;
    }

    /** Makes the hosts written in the code unreachable (nothing listens at the proxy) until restore. */
    static void hostsDown() throws Exception {
        AppTests.server();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        StandInServer.configureJvm(port, StandInServer.DEFAULT_SMTP_PORT);
    }

    /** Gives the hosts written in the code back to the shared stand-in server. */
    public static void restore(StandInServer other) throws Exception {
        if (other != null) {
            other.stop();
        }
        AppTests.server().configureJvm();
    }
}
