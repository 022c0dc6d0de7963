/*
 * Robolectric tests cover the tourism section of ContentActivity: the category list, the photo of
 * the day with its credit, and item details with and without map coordinates. They also cover the
 * tourist-information list, the map PDF, and two cases where the server does not answer as usual.
 * Most tests start the shared server first. The last two instead point the app's hosts elsewhere
 * with Screens.hostsDown or Screens.hostsOn, and call Screens.restore in finally because the proxy
 * they set holds for the whole JVM.
 */
package br.com.ixnorio.primespotcity.places;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.AppTests;
import br.com.ixnorio.primespotcity.R;
import standin.StandInServer;

import static br.com.ixnorio.primespotcity.places.Screens.rows;
import static br.com.ixnorio.primespotcity.places.Screens.shown;
import static br.com.ixnorio.primespotcity.places.Screens.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tourism: categories, the photo of the day, items and their details, tourist information, the map PDF. */
@RunWith(RobolectricTestRunner.class)
public class TourismTest {

    /**
     * Unlike PlacesTest.locais this does not start the server, so each test decides which server
     * answers before the activity's first request.
     */
    private static Activity turismo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return AppTests.start(ContentActivity_.intent(context).screenTitle(context.getString(R.string.turismo)).get());
    }

    /**
     * The tourism views live in the fragment that ContentActivity shows, so lookups go through
     * that fragment's view rather than the activity.
     */
    private static View view(Activity content, int id) {
        return shown(content).getView().findViewById(id);
    }

    @Test
    public void categoriesAndThePhotoOfTheDayWithItsCredit() throws Exception {
        AppTests.server();
        Activity content = turismo();
        // Besides two categories, the rows include the Informações Turísticas entry.
        assertEquals(asList("Turismo", "Praias", "Centro histórico", "Informações Turísticas"), rows(content));
        assertEquals(View.VISIBLE, view(content, R.id.btns_turismo).getVisibility());

        View credit = view(content, R.id.creditos_foto);
        assertEquals(View.VISIBLE, credit.getVisibility());
        credit.performClick();
        Activity photo = AppTests.follow(content);
        // The credit opens another activity, which gets the photo's URL as the imageUrl extra;
        // only its foto-dia path segment is checked.
        assertTrue(photo.getIntent().getStringExtra("imageUrl").contains("/files/img/foto-dia-"));
        // The credit text has two lines: a heading and the photo's author.
        assertEquals("Imagem do Dia\nFoto: Secretaria de Turismo", ((TextView) photo.findViewById(R.id.credit)).getText().toString());
    }

    @Test
    public void anItemShowsItsDetailsWithTheMapPointOfItsGeoponto() throws Exception {
        AppTests.server();
        Activity content = turismo();
        tapRow(content, "Praias");
        assertEquals(asList("Praias", "Praia de Camburi", "Ilha do Boi"), rows(content));
        // The category's description is shown along with its items.
        assertTrue(AppTests.texts(content).contains("Vitória tem praias calmas de águas mornas, boas para banho e esportes náuticos."));

        tapRow(content, "Praia de Camburi");
        Activity details = AppTests.follow(content);
        assertTrue(AppTests.texts(details).contains("A maior praia da capital, com 6 km de orla, ciclovia e quiosques."));
        View map = details.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();
        // The coordinates in the geo URI come from the item's geoponto.
        assertTrue(shadowOf(details).getNextStartedActivity().getDataString().startsWith("geo:-20.2748,-40.2826?q="));

        details.findViewById(R.id.more_info).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The more-info button opens the item's HTML page with ACTION_VIEW.
        assertTrue(page.getDataString().endsWith("/files/paginas/praia-de-camburi.html"));
    }

    @Test
    public void anItemWithoutGeopontoHasNoMap() throws Exception {
        AppTests.server();
        Activity content = turismo();
        tapRow(content, "Centro histórico");
        tapRow(content, "Catedral Metropolitana");
        Activity details = AppTests.follow(content);
        // Without a geoponto the map is GONE, while the more-info buttons still show.
        assertEquals(View.GONE, details.findViewById(R.id.map).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.buttons_more).getVisibility());
    }

    @Test
    public void touristInformationAndTheTouristMap() throws Exception {
        AppTests.server();
        Activity content = turismo();
        view(content, R.id.info_turisticas).performClick();
        // The info button replaces the list in the same activity, so settling is enough and no
        // activity is followed.
        AppTests.settle();
        assertEquals(asList("Informações Turísticas", "Centro de Atendimento ao Turista"), rows(content));

        // Back returns to the category list, where the map button is.
        content.onBackPressed();
        AppTests.settle();
        view(content, R.id.mapas_turismo).performClick();
        Activity pdf = AppTests.follow(content);
        assertEquals("Pontos Turísticos de Vitória", ((android.support.v7.app.AppCompatActivity) pdf).getSupportActionBar().getTitle());
        assertTrue(((PDFView) pdf.findViewById(R.id.pdfView)).getPageCount() > 0);
        // A page count above zero shows that the PDF was read, and the progress view is hidden
        // once loading ends.
        assertEquals(View.GONE, pdf.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void withoutTheTourismServerTheListSaysThereIsNoContent() throws Exception {
        // The JVM proxy is pointed at a port where nothing listens, so every request to the app's
        // hosts fails.
        Screens.hostsDown();
        try {
            Activity content = turismo();
            TextView empty = (TextView) view(content, R.id.emptyElement);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(content.getString(R.string.no_content_to_show), empty.getText().toString());
        } finally {
            // With null, only the proxy is pointed back at the shared server, since no extra
            // server was started.
            Screens.restore(null);
        }
    }

    @Test
    public void anItemWhosePageFailsIsLeftOutOfItsCategory() throws Exception {
        // The edit removes the item field from the second entry of the first category's conteudos;
        // the expected rows below lose Ilha do Boi accordingly.
        StandInServer semIlha = Screens.hostsOn((JsonObject data) -> data.getAsJsonObject("turismo").getAsJsonArray("categorias")
                .get(0).getAsJsonObject().getAsJsonArray("conteudos").get(1).getAsJsonObject().remove("item"));
        try {
            Activity content = turismo();
            tapRow(content, "Praias");
            // Only the item whose page loads is listed.
            assertEquals(asList("Praias", "Praia de Camburi"), rows(content));
        } finally {
            // The extra server is stopped and the proxy restored even when an assertion above
            // fails.
            Screens.restore(semIlha);
        }
    }
}
