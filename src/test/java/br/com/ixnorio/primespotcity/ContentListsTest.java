/*
 * Robolectric tests open each main-menu section against the test server's data and check the list
 * rows, the details screen and the intents its controls start. The static Screens helpers open
 * sections, read and tap rows, and fetch started intents. AppTests.follow or AppTests.start opens
 * the next screen. Some tests build DetailsActivity_ through a controller instead, so they can
 * pause, resume or recreate it. Dates in expected texts are computed from the current day, so they
 * track the server's data on any run.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.Activities.DetailsActivity_;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment;

import static br.com.ixnorio.primespotcity.Screens.click;
import static br.com.ixnorio.primespotcity.Screens.rows;
import static br.com.ixnorio.primespotcity.Screens.section;
import static br.com.ixnorio.primespotcity.Screens.started;
import static br.com.ixnorio.primespotcity.Screens.tap;
import static br.com.ixnorio.primespotcity.Screens.tapRow;
import static br.com.ixnorio.primespotcity.Screens.title;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each content list of the main menu, against the stand-in's data, down to its details screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

    /**
     * Job 1, and issue 3's test of a job against the stand-in server: the city list shows the
     * server's items, and an item's details show its text, picture, sound, map and photos.
     */
    @Test
    public void cityListAndDetails() throws Exception {
        // rows returns the section title first, then the item names in list order.
        Activity list = section(R.string.cidade);
        assertEquals(asList("Cidade", "História de Vitória", "Geografia", "Cultura capixaba"), rows(list));

        // Robolectric decodes no sound: it is told the length of the one the server sends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTests.server().url() + "/files/audio/historia-de-vitoria.wav"),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        // The media info above must be registered before the details screen prepares the sound.
        tapRow(list, "História de Vitória");
        // The details screen is built from the intent the row tap started, through a controller,
        // so the test can later take it through a pause and resume.
        ActivityController<DetailsActivity_> screen = Robolectric.buildActivity(DetailsActivity_.class, started(list)).setup();
        AppTests.settle();
        Activity details = screen.get();
        assertEquals("História de Vitória", title(details));
        // The body is loaded into the WebView as data with a base URL, so only its start is
        // checked.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.text)).getLastLoadDataWithBaseURL().data
                .startsWith("Fundada em 8 de setembro de 1551"));
        // A controller on the image view shows a picture request was made.
        assertNotNull(((SimpleDraweeView) details.findViewById(R.id.image)).getController());
        assertEquals(View.VISIBLE, details.findViewById(R.id.audio_box).getVisibility());
        // The registered length of 65000 ms is 65 s, which is shown as "01:05".
        assertEquals("01:05", ((TextView) details.findViewById(R.id.time_total)).getText().toString());
        // The player is read by reflection from the mediaPlayer field of the fragment in
        // content_frame.
        MediaPlayer player = ReflectionHelpers.getField(
                ((AppCompatActivity) details).getSupportFragmentManager().findFragmentById(R.id.content_frame), "mediaPlayer");
        // EMULATE makes the shadow player act as a device would on calls made in a state it does
        // not allow.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // The map button opens a geo: URI that starts with the item's coordinates.
        click(details.findViewById(R.id.map));
        Intent route = started(details);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString(), route.getDataString().startsWith("geo:-20.3192,-40.3378?q="));

        // Back from the map app, the sound plays (and pauses: its tick would keep the app busy).
        screen.pause().stop().restart().start().resume();
        View play = details.findViewById(R.id.toggle_button);
        // The button toggles: the first tap plays and the second pauses.
        play.performClick();
        assertTrue(player.isPlaying());
        play.performClick();
        assertFalse(player.isPlaying());

        // The photo strip shows the item's two photos.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.horizontalList)).getAdapter().getItemCount());
    }

    /** Job 2: the officials with their photos, then the contact rows that open their apps. */
    @Test
    public void cityHallOfficialsAndContacts() throws Exception {
        // Each official's row joins the office and the role with " | ".
        Activity list = section(R.string.prefeitura);
        assertEquals(asList("Prefeitura", "Gabinete do Prefeito | Prefeito", "Secretaria de Saúde | Secretária de Saúde",
                "Secretaria de Educação | Secretário de Educação"), rows(list));
        RecyclerView rv = list.findViewById(R.id.listView);
        // Row 1, the first official after the title row, has an image request on its picture.
        assertNotNull(((SimpleDraweeView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_image)).getController());

        tapRow(list, "Gabinete do Prefeito");
        Activity details = AppTests.follow(list);
        assertEquals("Prefeitura", title(details));
        assertTrue(AppTests.texts(details).containsAll(asList("Gabinete do Prefeito", "Prefeito",
                "Coordena a administração municipal e representa o município.")));
        // Each entry is a view id name, an action and the expected data. The phone and e-mail data
        // are URI-encoded, so spaces become %20 and @ becomes %40.
        String[][] contacts = {{"site", Intent.ACTION_VIEW, "http://www.vitoria.es.gov.br"},
                {"telefone", Intent.ACTION_DIAL, "tel:(27)%203382-6000"},
                {"email", Intent.ACTION_SENDTO, "mailto:gabinete%40vitoria.es.gov.br"},
                {"twitter", Intent.ACTION_VIEW, "http://localhost:8089/twitter/prefeituravitoria"},
                {"facebook", Intent.ACTION_VIEW, "http://localhost:8089/facebook/prefeituradevitoria"}};
        contactsOpen(details, contacts);
    }

    /** Each contact row {id, action, data} opens its intent. */
    private static void contactsOpen(Activity details, String[][] contacts) throws Exception {
        for (String[] c : contacts) {
            // The id is looked up by resource name, so the table can hold plain strings.
            click(details.findViewById(details.getResources().getIdentifier(c[0], "id", details.getPackageName())));
            Intent i = started(details);
            // The id name is the assertion message, so a failure names the contact row.
            assertEquals(c[0], c[1], i.getAction());
            assertEquals(c[0], c[2], i.getDataString());
        }
    }

    /** Job 3: the news list under "Todas", then a news item with share, WhatsApp and "continue reading". */
    @Test
    public void newsListAndDetails() throws Exception {
        // WhatsApp is installed on this phone.
        ResolveInfo whatsapp = new ResolveInfo();
        // Registering a ResolveInfo for a text/plain SEND aimed at the WhatsApp package makes that
        // package resolve on this device.
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), whatsapp);

        Activity list = section(R.string.noticias);
        android.widget.Spinner spinner = list.findViewById(R.id.spinner);
        // The category spinner starts on "Todas" and offers six entries.
        assertEquals("Todas", spinner.getSelectedItem());
        assertEquals(6, spinner.getAdapter().getCount());
        // The expected date is yesterday's, despite the variable name, formatted as day and month.
        String today = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM"));
        assertEquals("Campanha de vacinação contra a gripe começa na segunda-feira | " + today, rows(list).get(1));

        tapRow(list, "Campanha de vacinação contra a gripe começa na segunda-feira");
        Activity details = AppTests.follow(list);
        assertEquals("Notícia", title(details));
        // This link is both shared in the news text and opened by "continue reading".
        String link = AppTests.server().url() + "/files/paginas/noticia-vacina.html";
        tap(details, "Compartilhar");
        // The share button starts a chooser, and the real SEND intent is the chooser's
        // EXTRA_INTENT. Its text is the title, a newline and the link.
        Intent share = started(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Campanha de vacinação contra a gripe começa na segunda-feira\n" + link, share.getStringExtra(Intent.EXTRA_TEXT));
        tap(details, "WhatsApp");
        // The WhatsApp button aims its intent at the WhatsApp package.
        assertEquals("com.whatsapp", started(details).getPackage());
        tap(details, "Continuar lendo no site");
        assertEquals(link, started(details).getDataString());
    }

    @Test
    public void aNewsItemsPhotosStayInItsScreenAcrossARotation() throws Exception {
        Activity list = section(R.string.noticias);
        tapRow(list, "Campanha de vacinação contra a gripe começa na segunda-feira");
        ActivityController<DetailsActivity_> screen = Robolectric.buildActivity(DetailsActivity_.class, started(list)).setup();
        AppTests.settle();
        // recreate runs the rotation path and rebuilds the screen from saved state.
        screen.recreate();
        AppTests.settle();
        // No GalleryFragment may sit at the top level of the activity's fragments after the
        // rebuild, and the strip still holds one photo.
        for (android.support.v4.app.Fragment outer : screen.get().getSupportFragmentManager().getFragments()) {
            assertFalse("the photos belong to the details", outer instanceof GalleryFragment);
        }
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.horizontalList)).getAdapter().getItemCount());
    }

    /** Job 4: events with date and time, then map, calendar and share. */
    @Test
    public void eventsListAndDetails() throws Exception {
        Activity list = section(R.string.eventos);
        // The event is ten days ahead, in full day/month/year form, and its row reads "title |
        // date às time".
        String day = LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertTrue(rows(list).toString(), rows(list).contains("Corrida da Ilha | " + day + " às 06:30"));

        tapRow(list, "Corrida da Ilha");
        Activity details = AppTests.follow(list);
        // Both the start time and the end time are shown, with the event's place.
        assertTrue(AppTests.texts(details).containsAll(asList("Corrida da Ilha", day + " às 06:30", day + " às 10:00",
                "Praça do Papa, Enseada do Suá, Vitória - ES")));
        click(details.findViewById(R.id.map));
        assertTrue(started(details).getDataString().startsWith("geo:-20.3142,-40.2928?q="));
        tap(details, "Adicionar à agenda");
        Intent calendar = started(details);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Corrida da Ilha", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar insert must end after it begins.
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                > calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        tap(details, "Compartilhar");
        Intent share = started(details).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, the start date and time, and the event page link, each on
        // its own line.
        assertEquals("Corrida da Ilha\n" + day + " às 06:30\n" + AppTests.server().url() + "/files/paginas/corrida.html",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Job 5: a service of tipo 2 opens its link, the others their details. */
    @Test
    public void servicesOpenLinkOrDetails() throws Exception {
        Activity list = section(R.string.servicos);
        // The list starts with its title row, then the three services.
        assertEquals(asList("Serviços", "Segunda via do IPTU", "Nota fiscal eletrônica", "Coleta seletiva"), rows(list));
        tapRow(list, "Nota fiscal eletrônica");
        // Nota fiscal opens its page straight from the list, with no details screen.
        assertEquals(AppTests.server().url() + "/files/paginas/nota-fiscal.html", started(list).getDataString());

        tapRow(list, "Segunda via do IPTU");
        Activity details = AppTests.follow(list);
        assertEquals("Serviço", title(details));
        assertTrue(AppTests.texts(details).contains("Emita a segunda via do carnê do IPTU informando a inscrição imobiliária."));
        // The rows are listed in another order than before; contactsOpen checks each row on its
        // own, so order does not matter.
        contactsOpen(details, new String[][]{{"twitter", Intent.ACTION_VIEW, "http://localhost:8089/social/twitter"},
                {"facebook", Intent.ACTION_VIEW, "http://localhost:8089/social/facebook"},
                {"site", Intent.ACTION_VIEW, "http://localhost:8089/noticias"},
                {"email", Intent.ACTION_SENDTO, "mailto:contato%40minhacidade.example"},
                {"telefone", Intent.ACTION_DIAL, "tel:156"}});
    }

    /** Job 6: projects with progress, then the summary, stages and photos tabs. */
    @Test
    public void projectsListAndTabs() throws Exception {
        Activity list = section(R.string.projetos);
        // Progress appears after " | " as a percentage: one decimal when needed, otherwise a whole
        // number.
        assertEquals(asList("Projetos", "Drenagem da Avenida Fernando Ferrari | 66.7% concluído",
                "Reforma do Mercado da Capixaba | 0% concluído", "Ciclovia da orla de Camburi | 100% concluído"), rows(list));

        tapRow(list, "Drenagem da Avenida Fernando Ferrari");
        Activity details = AppTests.follow(list);
        // The budget uses Brazilian currency format with a non-breaking space after R$.
        assertTrue(AppTests.texts(details).containsAll(asList("Em Andamento", "01/03/2024", "20/12/2025", "R$\u00a012.500.000,00")));
        // The pie chart's centre repeats the list's percentage.
        assertEquals("66.7%", ((PieChart) details.findViewById(R.id.pieChart)).getCenterText());

        // Tabs are chosen by their visible text.
        tap(details, "Etapas");
        assertTrue(AppTests.texts(details).containsAll(asList("Projeto executivo", "100%", "Galeria principal", "80%")));

        tap(details, "Fotos");
        RecyclerView photos = details.findViewById(R.id.gridView);
        assertEquals("the photo from GET /projeto/701", 1, photos.getAdapter().getItemCount());
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent gallery = started(details);
        // Tapping the first photo opens the gallery with position 0.
        assertEquals(0, gallery.getIntExtra("position", -1));
    }

    /** Job 7, with the ponto_vitoria switch off: categories, their lines, a line's timetable. */
    @Test
    public void transportLinesAndTimetable() throws Exception {
        // The server is started before the section intent is built.
        AppTests.server();
        Intent intent = Screens.sectionIntent(R.string.transportes);
        // The switch is on in this build: the activity's resources say it is off.
        ActivityController<ContentActivity_> controller = Robolectric.buildActivity(ContentActivity_.class, intent);
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // The activity's mResources field is replaced with Resources built from the app's assets
        // and configuration.
        ReflectionHelpers.setField(controller.get(), "mResources",
                new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Only ponto_vitoria reads false; every other boolean comes from the real
                        // resources.
                        return id != R.bool.ponto_vitoria && super.getBoolean(id);
                    }
                });
        // setup runs only now, so the screen starts with the switch off.
        Activity list = controller.setup().get();
        AppTests.settle();
        assertEquals(asList("Transportes", "Ônibus municipais", "Aquaviário"), rows(list));

        // A category tap replaces the rows in the same activity. The first row becomes the
        // category name, and each line shows its route after " | ".
        tapRow(list, "Ônibus municipais");
        assertEquals(asList("Ônibus municipais", "121 - Praia do Canto / Centro | Via Avenida Nossa Senhora da Penha e Avenida Vitória.",
                "161 - Jardim Camburi / Centro | Via Avenida Fernando Ferrari."), rows(list));
        tapRow(list, "121 - Praia do Canto / Centro");
        Intent next = started(list);
        assertEquals(DetailsActivity_.class.getName(), next.getComponent().getClassName());
        // The details screen is started by hand from the intent the line tap produced.
        Activity details = AppTests.start(next);
        assertEquals("121 - Praia do Canto / Centro", title(details));
        List<String> texts = AppTests.texts(details);
        // Leaving out the first two texts, the timetable begins with the departure point, the day
        // type and then the times.
        assertEquals(asList("Saída da Praia do Canto", "Dias úteis", "05:30", "06:00"), texts.subList(2, 6));
        assertTrue(texts.toString(), texts.containsAll(asList("Sábados", "16:00", "Saída do Centro", "19:30")));

        // Up closes the details, and in the list goes back to the categories.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
        // In the list, Up goes back from a category's lines to the categories instead of closing.
        shadowOf(list).clickMenuItem(android.R.id.home);
        AppTests.settle();
        assertEquals(asList("Transportes", "Ônibus municipais", "Aquaviário"), rows(list));
    }

    /** Job 8: the photo strip of a details screen opens the full-screen gallery; save, share, close. */
    @Test
    public void galleryFromDetailsStrip() throws Exception {
        Activity list = section(R.string.cidade);
        tapRow(list, "História de Vitória");
        Activity details = AppTests.follow(list);
        RecyclerView strip = details.findViewById(R.id.horizontalList);
        // Tapping the strip's second photo opens the gallery on page 1.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity gallery = AppTests.follow(details);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
        // The caption text ends in a newline, so the match is exact.
        assertTrue(AppTests.texts(gallery).toString(), AppTests.texts(gallery).contains("Palácio Anchieta\n"));

        // Save must queue exactly one download, for the shown photo's URL.
        gallery.findViewById(R.id.save).performClick();
        DownloadManager downloads = (DownloadManager) gallery.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(AppTests.server().url() + "/files/img/palacio-anchieta.png",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        gallery.findViewById(R.id.share).performClick();
        Intent share = null;
        // The share only starts once the photo has loaded, so the test settles up to 20 times.
        // getNextStartedActivity removes the intent it returns, so the loop ends at the first one.
        for (int i = 0; i < 20 && share == null; i++) {
            AppTests.settle();
            share = shadowOf(gallery).getNextStartedActivity();
        }
        assertNotNull("the photo is shared once it is loaded", share);
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The photo is sent as image/jpeg, with a file stream that must not be empty.
        assertEquals("image/jpeg", send.getType());
        assertTrue(new java.io.File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // Close finishes the gallery.
        gallery.findViewById(R.id.close).performClick();
        assertTrue(gallery.isFinishing());
    }

}
