/*
 * Robolectric tests walk the places section of ContentActivity from its category list down to one
 * place's details screen, against the shared server that AppTests.server starts. Each test opens
 * the section through locais and then taps rows by title with the Screens helpers, which lay out
 * the shown RecyclerView before reading or tapping it. A tap that starts another activity is
 * followed with AppTests.follow. Intents that the details screen starts are read from its
 * Robolectric shadow rather than launched.
 */
package br.com.ixnorio.primespotcity.places;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.Activities.DetailsActivity_;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment;
import br.com.ixnorio.primespotcity.AppTests;
import br.com.ixnorio.primespotcity.R;

import static br.com.ixnorio.primespotcity.places.Screens.rows;
import static br.com.ixnorio.primespotcity.places.Screens.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places: categories, subcategories, places and a place's details. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /** The places section as the main menu opens it. */
    static Activity locais() throws Exception {
        // The server is started before the activity so that the activity's first request for the
        // category list gets an answer.
        AppTests.server();
        Context context = RuntimeEnvironment.getApplication();
        // screenTitle picks which section ContentActivity shows; the places string gives the
        // header row that the first assertion reads as Locais.
        return AppTests.start(ContentActivity_.intent(context).screenTitle(context.getString(R.string.locais)).get());
    }

    @Test
    public void categorySubcategoryPlaceAndItsDetails() throws Exception {
        Activity content = locais();
        // The header row is the first entry of rows, so each expected list is the list's title
        // followed by its children.
        assertEquals(asList("Locais", "Cultura e lazer", "Saúde"), rows(content));

        tapRow(content, "Saúde");
        assertEquals(asList("Saúde", "Pronto atendimento", "Unidades de saúde"), rows(content));
        tapRow(content, "Unidades de saúde");
        assertEquals(asList("Unidades de saúde", "Unidade de Saúde de Jardim Camburi", "Unidade de Saúde de Maruípe"),
                rows(content));

        tapRow(content, "Unidade de Saúde de Maruípe");
        // A tap on a place starts a new activity instead of replacing the list, and follow returns
        // that started activity.
        Activity details = AppTests.follow(content);
        List<String> texts = AppTests.texts(details);
        assertTrue(texts.toString(), texts.containsAll(asList("Unidade de Saúde de Maruípe",
                "Rua Ana Penedo, s/n, Maruípe", "(27) 3132-5144")));

        details.findViewById(R.id.telefone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected tel URI carries the number with its space written as %20.
        assertEquals("tel:(27)%203132-5144", dial.getData().toString());

        View map = details.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The map view keeps an object in its tag, and the private field model of that object is
        // read by reflection to check the URL built from the place's coordinates.
        assertEquals("the static map of the place", "http://localhost:8089/staticmap?center=-20.2987,-40.3213",
                ReflectionHelpers.getField(map.getTag(), "model"));
        map.performClick();
        Intent route = shadowOf(details).getNextStartedActivity();
        // Only the geo prefix with the coordinates is checked; the text after q= is left
        // unchecked.
        assertTrue(route.getDataString(), route.getDataString().startsWith("geo:-20.2987,-40.3213?q="));

        // Back goes up the lists one at a time.
        content.onBackPressed();
        // settle lets pending work finish, so the previous list is back in place before rows reads
        // it.
        AppTests.settle();
        assertEquals(asList("Saúde", "Pronto atendimento", "Unidades de saúde"), rows(content));
    }

    @Test
    public void categoryWithoutSubcategoriesListsItsPlacesAndAPlaceShowsItsPhotos() throws Exception {
        Activity content = locais();
        tapRow(content, "Cultura e lazer");
        // Cultura e lazer has no subcategories, so its tap lists places directly under its header.
        assertEquals(asList("Cultura e lazer", "Teatro Carlos Gomes", "Parque Pedra da Cebola"), rows(content));

        tapRow(content, "Teatro Carlos Gomes");
        Activity details = AppTests.follow(content);
        assertEquals(View.VISIBLE, details.findViewById(R.id.gallery_fragment_root).getVisibility());
        RecyclerView photos = details.findViewById(R.id.horizontalList);
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void aPlacesPhotosStayInItsScreenAcrossARotation() throws Exception {
        Activity content = locais();
        tapRow(content, "Cultura e lazer");
        tapRow(content, "Teatro Carlos Gomes");
        // The started intent is built into a controller here instead of going through follow, so
        // that the test can recreate the activity as a configuration change does.
        ActivityController<DetailsActivity_> screen = Robolectric.buildActivity(DetailsActivity_.class,
                shadowOf(content).getNextStartedActivity()).setup();
        AppTests.settle();
        screen.recreate();
        AppTests.settle();
        // After the recreate, no GalleryFragment may be a top-level fragment of the details
        // activity, and the photo list must still hold its one photo.
        for (android.support.v4.app.Fragment outer : screen.get().getSupportFragmentManager().getFragments()) {
            assertFalse("the photos belong to the details", outer instanceof GalleryFragment);
        }
        RecyclerView photos = screen.get().findViewById(R.id.horizontalList);
        assertEquals(1, photos.getAdapter().getItemCount());
    }
}
