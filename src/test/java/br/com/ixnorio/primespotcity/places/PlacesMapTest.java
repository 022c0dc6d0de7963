/*
 * Robolectric tests of the map opened from the places lists: its markers, clustering when zoomed
 * out, the category filter drawer, the details screen reached from an info window, and the
 * my-location button. Each test gets the lists through PlacesTest.locais(), opens the map with
 * openMap, and reaches the GoogleMap through Screens.map. The titles and marker helpers identify
 * markers by their title. Most actions are followed by AppTests.settle so that the assertion after
 * them sees their effect.
 */
package br.com.ixnorio.primespotcity.places;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationStandIn;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import br.com.ixnorio.primespotcity.AppTests;
import br.com.ixnorio.primespotcity.Fragments.Map.LocalMapFragment;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemLocal;
import br.com.ixnorio.primespotcity.R;

import static br.com.ixnorio.primespotcity.places.Screens.map;
import static br.com.ixnorio.primespotcity.places.Screens.shown;
import static br.com.ixnorio.primespotcity.places.Screens.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The places map opened from the place lists: markers, clusters, the filter, the details, my location. */
@RunWith(RobolectricTestRunner.class)
public class PlacesMapTest {

    /**
     * These are the titles of the five places the unfiltered map is expected to show.
     */
    private static final String TEATRO = "Teatro Carlos Gomes";
    private static final String PARQUE = "Parque Pedra da Cebola";
    private static final String PRONTO = "Pronto Atendimento da Praia do Suá";
    private static final String CAMBURI = "Unidade de Saúde de Jardim Camburi";
    private static final String MARUIPE = "Unidade de Saúde de Maruípe";

    /** Taps the map item of the tool bar of the shown list and returns the map fragment. */
    private static Fragment openMap(Activity content) throws Exception {
        // The map item must be visible in the list's toolbar. performIdentifierAction runs the
        // same handler as a tap, and after settle the shown fragment must have switched to
        // LocalMapFragment.
        Toolbar toolbar = shown(content).getView().findViewById(R.id.toolbar);
        assertTrue("the list offers the map", toolbar.getMenu().findItem(R.id.menuMap).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menuMap, 0);
        AppTests.settle();
        Fragment fragment = shown(content);
        assertTrue(fragment instanceof LocalMapFragment);
        return fragment;
    }

    private static Set<String> titles(GoogleMap map) {
        // A set ignores marker order and would merge two markers with the same title, so it shows
        // which places appear; counts are checked separately with getMarkers().size().
        Set<String> titles = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            // The first marker with the title wins, and the AssertionError lists the markers
            // present so a failure shows what the map held instead.
            if (title.equals(marker.getTitle())) return marker;
        }
        throw new AssertionError("no marker " + title + " in " + map.getMarkers());
    }

    @Test
    public void everyPlaceIsAMarkerWhoseInfoWindowOpensItsDetails() throws Exception {
        Activity content = PlacesTest.locais();
        GoogleMap map = map(openMap(content));
        assertEquals(new HashSet<>(asList(TEATRO, PARQUE, PRONTO, CAMBURI, MARUIPE)), titles(map));
        assertEquals("Praça Costa Pereira, s/n, Centro", marker(map, TEATRO).getSnippet());

        Marker teatro = marker(map, TEATRO);
        // Clicking the marker opens its info window and sets the camera zoom to exactly 17, since
        // the delta is 0.
        map.clickMarker(teatro);
        AppTests.settle();
        assertTrue(teatro.isInfoWindowShown());
        assertEquals(17f, map.getCameraPosition().zoom, 0f);

        // The info-window click starts a details activity carrying the ItemLocal under "item" and
        // ContentType.LOCAIS under "contentType". Starting that intent checks that the details
        // screen shows the address.
        map.clickInfoWindow(teatro);
        Intent details = shadowOf(content).getNextStartedActivity();
        assertEquals(TEATRO, ((ItemLocal) details.getSerializableExtra("item")).getNome());
        assertEquals(ContentType.LOCAIS, details.getSerializableExtra("contentType"));
        assertTrue(AppTests.texts(AppTests.start(details)).contains("Praça Costa Pereira, s/n, Centro"));

        // The my-location button centres the camera on FusedLocationStandIn's default coordinates,
        // compared within 1e-6 degrees.
        map.clickMyLocationButton();
        AppTests.settle();
        LatLng target = map.getCameraPosition().target;
        assertEquals(FusedLocationStandIn.DEFAULT_LATITUDE, target.latitude, 1e-6);
        assertEquals(FusedLocationStandIn.DEFAULT_LONGITUDE, target.longitude, 1e-6);
    }

    @Test
    public void nearbyPlacesClusterWhenZoomedOutAndATapOnTheClusterZoomsIn() throws Exception {
        GoogleMap map = map(openMap(PlacesTest.locais()));
        // At zoom 8 around the current target, all five places merge into one cluster marker,
        // which has no title. Clicking it zooms in past 10 and splits it back into five markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 8));
        AppTests.settle();
        assertEquals("one cluster marker", 1, map.getMarkers().size());
        assertNull(map.getMarkers().get(0).getTitle());

        map.clickMarker(map.getMarkers().get(0));
        AppTests.settle();
        assertTrue(map.getCameraPosition().zoom > 10);
        assertEquals(5, map.getMarkers().size());
    }

    @Test
    public void theMapOfACategoryOrSubcategoryShowsOnlyItsPlaces() throws Exception {
        Activity content = PlacesTest.locais();
        // The Saúde list's map shows its three places. Going back returns to a list that offers
        // the subcategory "Unidades de saúde", whose map shows only its two places.
        tapRow(content, "Saúde");
        assertEquals(new HashSet<>(asList(PRONTO, CAMBURI, MARUIPE)), titles(map(openMap(content))));

        content.onBackPressed();
        AppTests.settle();
        tapRow(content, "Unidades de saúde");
        assertEquals(new HashSet<>(asList(CAMBURI, MARUIPE)), titles(map(openMap(content))));
    }

    @Test
    public void theFilterTurnsCategoriesAndSubcategoriesOnAndOff() throws Exception {
        Fragment fragment = openMap(PlacesTest.locais());
        GoogleMap map = map(fragment);
        View view = fragment.getView();
        view.findViewById(R.id.filter).performClick();
        DrawerLayout drawer = view.findViewById(R.id.drawer_layout);
        // The drawer slides in over several frames, each advanced by computeScroll. The loop stops
        // once the drawer reports open, or after 20 frames, so a stuck drawer fails the assertion
        // instead of looping.
        for (int frame = 0; frame < 20 && !drawer.isDrawerOpen(Gravity.RIGHT); frame++) {
            drawer.computeScroll(); // a frame of the sliding drawer
            AppTests.settle();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        // Rows, as the filter lists them: 0 "Cultura e lazer" (no subcategories), 1 "Saúde", with
        // 2 "Pronto atendimento" and 3 "Unidades de saúde" once it is open.
        ExpandableListView filter = view.findViewById(R.id.listView);
        TextView all = view.findViewById(R.id.check_uncheck);
        all.performClick();
        AppTests.settle();
        assertTrue(map.getMarkers().isEmpty());
        assertEquals("Marcar todos", all.getText().toString());

        // Position 0 is "Cultura e lazer", which has no subcategories, so one click turns it back
        // on and restores its two places.
        filter.performItemClick(null, 0, 0);
        AppTests.settle();
        assertEquals(new HashSet<>(asList(TEATRO, PARQUE)), titles(map));

        // "Saúde" has subcategories: a tap opens them; "Pronto atendimento" turns on, and so does Saúde.
        filter.performItemClick(null, 1, 0);
        filter.performItemClick(null, 2, 0);
        AppTests.settle();
        assertEquals(new HashSet<>(asList(TEATRO, PARQUE, PRONTO)), titles(map));

        // Unticking the category's own box turns it off with its subcategories.
        CheckBox saude = filter.getExpandableListAdapter().getGroupView(1, true, null, filter).findViewById(R.id.active);
        assertTrue(saude.isChecked());
        saude.performClick();
        AppTests.settle();
        assertEquals(new HashSet<>(asList(TEATRO, PARQUE)), titles(map));
        CheckBox pronto = filter.getExpandableListAdapter().getChildView(1, 0, true, null, filter).findViewById(R.id.active);
        assertFalse(pronto.isChecked());

        all.performClick();
        AppTests.settle();
        assertEquals(5, map.getMarkers().size());
        assertEquals("Desmarcar todos", all.getText().toString());
    }

    @Test
    public void aPlaceWithoutCoordinatesIsListedButNotOnTheMap() throws Exception {
        AppTests.server();
        // The server's JSON root is reached through its private fields store and root, so the
        // added place becomes part of the data the lists load.
        JsonObject data = ReflectionHelpers.getField(ReflectionHelpers.getField(AppTests.server(), "store"), "root");
        JsonArray cultura = data.getAsJsonArray("local").get(1).getAsJsonObject().getAsJsonArray("locais");
        // The new place joins the "Cultura e lazer" places with an empty latitude, the case the
        // test covers.
        cultura.add(JsonParser.parseString("{\"id\": 506, \"nome\": \"Casa Porto\", \"endereco\": \"Rua Porto\", \"latitude\": \"\"}"));
        try {
            Activity content = PlacesTest.locais();
            tapRow(content, "Cultura e lazer");
            // The place without coordinates is listed after the other two, but only the two places
            // with coordinates get markers.
            assertEquals(asList("Cultura e lazer", TEATRO, PARQUE, "Casa Porto"), Screens.rows(content));
            assertEquals(new HashSet<>(asList(TEATRO, PARQUE)), titles(map(openMap(content))));
        } finally {
            // Index 2 is the added place, after Teatro and Parque; removing it in finally leaves
            // the shared data unchanged for later tests.
            cultura.remove(2);
        }
    }
}
