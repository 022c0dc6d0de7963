/*
 * Robolectric tests drive the bike menu and the bike map screen against a local test server that
 * is started once for the class. Before each test, system properties place the device at a fixed
 * point and location permissions are granted. After each test, the properties are cleared. Each
 * test opens the map through start or openMap. These fill the shared fields mapController, map,
 * pager and googleMap, which the card, marker and polyline helpers then read. Work that finishes
 * off the main thread is waited for with settleUntil, which polls a condition between settles
 * instead of settling a fixed number of times.
 */
package br.com.ixnorio.primespotcity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import br.com.ixnorio.primespotcity.Activities.Bike.BikeMap;
import br.com.ixnorio.primespotcity.Activities.Bike.BikeMenu;
import br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter.CardPagerAdapter;
import br.com.ixnorio.primespotcity.Activities.LoginActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria.FalaVitoriaNewActivity_;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.places.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bike screens: the menu, the map of stations, racks and routes, and the tools on the map. */
@RunWith(RobolectricTestRunner.class)
public class BikeTest {

    /**
     * The Robolectric application. It supplies strings, takes permission grants and denials on its
     * shadow, and is cast to PrimeApplication when a test needs a logged-in user.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can drive the map's lifecycle later, for example pausing
     * and resuming it as on a return from another screen.
     */
    private ActivityController<BikeMap> mapController;
    private BikeMap map;
    private ViewPager pager;
    /**
     * This field is filled by the getMapAsync callback registered in start. It stays null until a
     * settle lets that callback run.
     */
    private GoogleMap googleMap;

    /**
     * The server is shared by every test in the class, so it only has to start once.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppTests.server();
    }

    /** The phone stands by Parque Moscoso and lets the app use its location. */
    @Before
    public void nearParqueMoscoso() {
        // Coordinates are given as strings because system properties only hold strings. The same
        // point reappears as the camera target after the my-location tap.
        System.setProperty(FusedLocationStandIn.LATITUDE_PROPERTY, "-20.3200");
        System.setProperty(FusedLocationStandIn.LONGITUDE_PROPERTY, "-40.3400");
        // The grant is made on the application shadow so the map's permission check passes without
        // a dialog. deniedLocationIsExplainedAndClosesTheMap overrides it with a denial.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Clearing the properties keeps the fixed location from leaking into other test classes in the
     * same JVM.
     */
    @After
    public void backToDefaultLocation() {
        System.clearProperty(FusedLocationStandIn.LATITUDE_PROPERTY);
        System.clearProperty(FusedLocationStandIn.LONGITUDE_PROPERTY);
    }

    @Test
    public void mainMenuItemOpensBikeMenuWhoseCardsOpenTheMapInEachMode() throws Exception {
        // The main-menu entry labelled with the bike string must lead to the bike menu activity.
        Activity menu = AppTests.follow(MenuTests.tapMainMenu(app.getString(R.string.bike_vitoria)));
        assertEquals(BikeMenu.class, menu.getClass());
        // The array order is the contract: the loop index is the expected "option" extra, so
        // rent_bike is 0, paracycle 1 and bicycle_routes 2.
        int[] cards = {R.id.rent_bike, R.id.paracycle, R.id.bicycle_routes};
        for (int option = 0; option < cards.length; option++) {
            menu.findViewById(cards[option]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(BikeMap.class.getName(), next.getComponent().getClassName());
            // The default of -1 keeps a missing extra from passing as option 0.
            assertEquals(option, next.getIntExtra("option", -1));
        }
    }

    @Test
    public void stationsShowNearestFirstAndMarkersAndCardsSelectEachOther() throws Exception {
        // Stations are expected sorted by distance from the point set in @Before, nearest first.
        openMap(R.id.rent_bike);
        assertEquals(Arrays.asList("Estação Parque Moscoso", "Estação Praça do Papa", "Estação Camburi"), cards(R.id.place_name));
        assertEquals(Arrays.asList("Avenida Cleto Nunes, Centro", "Praça do Papa, Enseada do Suá", "Avenida Dante Michelini, Jardim Camburi"),
                cards(R.id.textView_address));
        // In station mode the capacity view carries the Bike Kids flag instead of a number.
        assertEquals("Bike Kids: Não", cards(R.id.capacity).get(0));
        assertEquals("Bike Kids: Sim", cards(R.id.capacity).get(1));
        // The nearest station is under 1 km and shows three digits and " m". Farther ones show km
        // with two decimals, and the pattern accepts a dot or a comma so the locale does not
        // matter.
        assertTrue(cards(R.id.textView_distance).get(0), cards(R.id.textView_distance).get(0).matches("\\d{3} m"));
        assertTrue(cards(R.id.textView_distance).get(1), cards(R.id.textView_distance).get(1).matches("\\d+[.,]\\d\\d km"));
        // Only the first, nearest card shows the nearest-place mark.
        assertEquals(Arrays.asList(true, false, false), nearestMarks());
        assertEquals(3, googleMap.getMarkers().size());

        // markerAt matches the exact LatLng. The Camburi station's marker is the third card, so
        // the pager must move to index 2.
        googleMap.clickMarker(markerAt(new LatLng(-20.266, -40.2662)));
        AppTests.settle();
        assertEquals(2, pager.getCurrentItem());

        // Selecting card 1 has to move the camera to that station at zoom 15. Both values are
        // compared exactly.
        pager.setCurrentItem(1);
        AppTests.settle();
        assertEquals(new LatLng(-20.3142, -40.2928), googleMap.getCameraPosition().target);
        assertEquals(15f, googleMap.getCameraPosition().zoom, 0f);

        // The rent button opens the store listing of the bike-rental app through a market: URI.
        card(0).findViewById(R.id.alugar_bike).performClick();
        assertEquals("market://details?id=br.com.mobilicidade.bikevitoria", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void racksShowAddressReferenceAndCapacity() throws Exception {
        // In rack mode the same card views carry a reference place, a street address and a
        // "Capacidade" count.
        openMap(R.id.paracycle);
        assertEquals(Arrays.asList("Em frente à biblioteca", "Portão da Ufes"), cards(R.id.place_name));
        assertEquals(Arrays.asList("Rua Sete de Setembro, 200, Centro", "Avenida Fernando Ferrari, 514, Goiabeiras"),
                cards(R.id.textView_address));
        assertEquals(Arrays.asList("Capacidade: 10", "Capacidade: 20"), cards(R.id.capacity));
        assertEquals(Arrays.asList(true, false), nearestMarks());

        // A tap on the second rack's marker selects card 1.
        googleMap.clickMarker(markerAt(new LatLng(-20.2776, -40.3036)));
        AppTests.settle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void routesAreDrawnByTypeAndRoutesAndMarkersSelectTheirCards() throws Exception {
        openMap(R.id.bicycle_routes);
        assertEquals(Arrays.asList("Ciclofaixa da Avenida Beira-Mar", "Rota compartilhada Jardim da Penha", "Ciclovia da orla de Camburi"),
                cards(R.id.place_name));
        // visible reports the three type badges in the order ciclovia, ciclofaixa, ciclorota. Each
        // card shows exactly one badge, matching its route's type.
        assertEquals(Arrays.asList(false, true, false), visible(0, R.id.tipo_ciclovia, R.id.tipo_ciclofaixa, R.id.tipo_ciclorota));
        assertEquals(Arrays.asList(false, false, true), visible(1, R.id.tipo_ciclovia, R.id.tipo_ciclofaixa, R.id.tipo_ciclorota));
        assertEquals(Arrays.asList(true, false, false), visible(2, R.id.tipo_ciclovia, R.id.tipo_ciclofaixa, R.id.tipo_ciclorota));

        // Polylines come in card order. The ciclofaixa line uses a gap-and-dash pattern, the
        // shared route a gap-and-dot pattern, and the ciclovia is solid; patternOf turns a solid
        // line's null pattern into an empty list.
        List<Polyline> lines = googleMap.getPolylines();
        assertEquals(3, lines.size());
        assertEquals(Arrays.asList(Gap.class, Dash.class), patternOf(lines.get(0)));
        assertEquals(Arrays.asList(Gap.class, Dot.class), patternOf(lines.get(1)));
        assertEquals(new ArrayList<>(), patternOf(lines.get(2)));
        // Three routes give six markers in this mode.
        assertEquals(6, googleMap.getMarkers().size());

        // A polyline tap selects its card, just as a marker tap does.
        googleMap.clickPolyline(lines.get(1));
        AppTests.settle();
        assertEquals(1, pager.getCurrentItem());

        googleMap.clickMarker(markerAt(new LatLng(-20.268, -40.27)));
        AppTests.settle();
        assertEquals(2, pager.getCurrentItem());

        // The lifecycle round trip must not redraw or lose map items, so both counts have to stay
        // exactly as before.
        mapController.pause().stop().restart().start().resume(); // back from another screen
        AppTests.settle();
        assertEquals(3, googleMap.getPolylines().size());
        assertEquals(6, googleMap.getMarkers().size());
    }

    @Test
    public void onTheMapKindsSwitchAndDirectionsLocationAndProblemReportWork() throws Exception {
        openMap(R.id.rent_bike);
        // A mode switch reloads data from the server, so the test waits for the first rack card
        // instead of settling once.
        map.findViewById(R.id.button_paracycle).performClick();
        settleUntil(() -> "Em frente à biblioteca".equals(cards(R.id.place_name).get(0)));
        assertEquals(2, googleMap.getMarkers().size());

        map.findViewById(R.id.button_rotes).performClick();
        settleUntil(() -> googleMap.getPolylines().size() == 3);
        assertEquals(6, googleMap.getMarkers().size());

        // Switching back to bikes must clear the route polylines and leave only the three station
        // markers.
        map.findViewById(R.id.button_bikes).performClick();
        AppTests.settle();
        assertEquals("Estação Parque Moscoso", cards(R.id.place_name).get(0));
        assertEquals(3, googleMap.getMarkers().size());
        assertEquals(0, googleMap.getPolylines().size());

        // The directions button opens a geo: URI. It holds the station's own coordinates, not the
        // device's, and a label made of name and address.
        card(0).findViewById(R.id.googleMaps).performClick();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("geo:-20.3213,-40.3446?q=-20.3213,-40.3446 (Estação Parque Moscoso - Avenida Cleto Nunes, Centro)",
                directions.getData().toString());

        // My-location recentres the camera on the point set in @Before.
        map.findViewById(R.id.meuLocal).performClick();
        assertEquals(new LatLng(-20.32, -40.34), googleMap.getCameraPosition().target);

        // With no saved user, confirming the report dialog sends the user to the login screen.
        map.findViewById(R.id.problema).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTests.settle();
        assertEquals(LoginActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        ((PrimeApplication) app).saveUsuario(new Usuario("1", "Ana", "ana@exemplo.com", "segredo", "27999990000", "52998224725"), "segredo");
        map.findViewById(R.id.problema).performClick();
        assertEquals(FalaVitoriaNewActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerGivesTheMessageAndFreesTheButtons() throws Exception {
        // The current proxy port is saved so it can be put back in the finally block.
        String port = System.getProperty("http.proxyPort");
        // With this proxy port, the map's request is expected to fail instead of reaching the
        // server.
        System.setProperty("http.proxyPort", "9");
        try {
            start(R.id.rent_bike);
            // The test waits only for some toast to appear; its text is checked after the property
            // is restored.
            settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // The port is restored in finally so later tests reach the server even if the wait
            // fails.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("Não foi possível verificar a rota", ShadowToast.getTextOfLatestToast());
        // An enabled mode button and a closed progress dialog show the screen left its loading
        // state after the failure.
        assertTrue(map.findViewById(R.id.button_bikes).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedLocationIsExplainedAndClosesTheMap() throws Exception {
        // With the permissions denied at the application level, the map has to ask for them at
        // runtime.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(R.id.rent_bike);
        // The recorded request supplies the request code and permission list. The result is then
        // delivered by hand with one denial per requested permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // This dialog is the framework AlertDialog, not the support one used for the problem
        // report.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("As permissões de GPS devem estar ativadas para pegar sua localização.",
                shadowOf(dialog).getMessage().toString());
        // The neutral button is what closes the map after the explanation.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTests.settle();
        assertTrue(map.isFinishing());
    }

    /** A server that answers with no features: each mode shows no cards and frees the buttons. */
    @Test
    public void emptyLayersGiveNoCardsInEveryMode() throws Exception {
        // hostsOn takes a function that edits the server's JSON. Here it empties "features" in
        // every layer under bike.camadas, and restore undoes the change in finally.
        StandInServer empty = Screens.hostsOn((JsonObject data) -> data.getAsJsonObject("bike").getAsJsonArray("camadas")
                .forEach(c -> c.getAsJsonObject().add("features", new JsonArray())));
        try {
            start(R.id.rent_bike);
            // The wait is for the adapter to exist, not for a positive count, because the count
            // stays at zero.
            settleUntil(() -> pager.getAdapter() != null);
            assertEquals(0, pager.getAdapter().getCount());
            // Each other mode must also show no cards. An enabled bikes button shows that the
            // empty load still ended the loading state.
            for (int button : new int[]{R.id.button_paracycle, R.id.button_rotes}) {
                map.findViewById(button).performClick();
                AppTests.settle();
                assertEquals(0, pager.getAdapter().getCount());
                assertTrue(map.findViewById(R.id.button_bikes).isEnabled());
            }
        } finally {
            Screens.restore(empty);
        }
    }

    /** Before the first location fix there is no map yet: the mode tapped last is the one it then shows. */
    @Test
    public void modeTappedBeforeTheMapIsTheOneItShows() throws Exception {
        // The map is built only to the started state, so no map or location exists yet when the
        // three mode buttons are tapped.
        Activity menu = AppTests.start(new Intent(app, BikeMenu.class));
        menu.findViewById(R.id.paracycle).performClick();
        mapController = Robolectric.buildActivity(BikeMap.class, shadowOf(menu).getNextStartedActivity()).create().start();
        map = mapController.get();
        map.findViewById(R.id.button_rotes).performClick();
        map.findViewById(R.id.meuLocal).performClick();
        map.findViewById(R.id.button_bikes).performClick();
        // Only at resume does the screen get its location and map, and it must then show bikes,
        // the last mode tapped.
        mapController.resume().visible();
        pager = map.findViewById(R.id.viewPager);
        settleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals("Estação Parque Moscoso", cards(R.id.place_name).get(0));
    }

    // ---------------------------------------------------------------- helpers

    /** From the bike menu (as the main menu opens it), a tap on a card, and the map it opens. */
    private void start(int cardId) throws Exception {
        Activity menu = AppTests.start(new Intent(app, BikeMenu.class));
        menu.findViewById(cardId).performClick();
        mapController = Robolectric.buildActivity(BikeMap.class, shadowOf(menu).getNextStartedActivity()).setup();
        map = mapController.get();
        pager = map.findViewById(R.id.viewPager);
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback stores the map in googleMap. The settle that follows lets it run.
        fragment.getMapAsync(m -> googleMap = m);
        AppTests.settle();
    }

    /**
     * openMap also waits until the pager holds at least one card, which suits tests that expect
     * data.
     */
    private void openMap(int cardId) throws Exception {
        start(cardId);
        settleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
    }

    /** Lets the app settle until the condition holds (the bike data come through OkHttp's own threads). */
    static void settleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 40 && !condition.call(); i++) {
            AppTests.settle();
        }
        assertTrue("the screen got there", condition.call());
    }

    /**
     * The cast assumes the pager's adapter is the bike CardPagerAdapter. getCardViewAt gives the
     * card view at a position.
     */
    private View card(int position) {
        return ((CardPagerAdapter) pager.getAdapter()).getCardViewAt(position);
    }

    /**
     * This collects the text of one view id from every card in pager order. With no adapter items
     * the list is empty.
     */
    private List<String> cards(int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            texts.add(((TextView) card(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Each entry is true when that card's nearest-place mark is VISIBLE. GONE and INVISIBLE both
     * count as false.
     */
    private List<Boolean> nearestMarks() {
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            marks.add(card(i).findViewById(R.id.local_proximo).getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    /**
     * The result keeps the order of ids, one visibility flag for each.
     */
    private List<Boolean> visible(int position, int... ids) {
        List<Boolean> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(card(position).findViewById(id).getVisibility() == View.VISIBLE);
        }
        return shown;
    }

    /**
     * Matching uses LatLng.equals, so coordinates must be exact. With no match it fails the test
     * and lists every marker.
     */
    private Marker markerAt(LatLng position) {
        for (Marker m : googleMap.getMarkers()) {
            if (m.getPosition().equals(position)) return m;
        }
        throw new AssertionError("no marker at " + position + " in " + googleMap.getMarkers());
    }

    /**
     * A null pattern means a solid line and yields an empty list. Other patterns give their item
     * classes in order.
     */
    private static List<Class<?>> patternOf(Polyline line) {
        List<Class<?>> kinds = new ArrayList<>();
        if (line.getPattern() != null) line.getPattern().forEach(p -> kinds.add(p.getClass()));
        return kinds;
    }
}
