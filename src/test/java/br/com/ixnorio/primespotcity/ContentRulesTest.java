/*
 * Checks how the content sections list and show their items, under Robolectric, against the local
 * test server that AppTests runs. Each test opens a section or a details screen through the
 * Screens helpers and reads the rows or views the screen ends up with. It covers paging,
 * categories, refresh, the empty and error views, and what a details screen hides. The private
 * helpers drive the list the way a person would: scrolling to the end, pulling to refresh, and
 * reading a spinner's choices. Each helper lets AppTests.settle() run before the test reads the
 * screen again, so that pending work is done first.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;

import static br.com.ixnorio.primespotcity.Screens.details;
import static br.com.ixnorio.primespotcity.Screens.rows;
import static br.com.ixnorio.primespotcity.Screens.section;
import static br.com.ixnorio.primespotcity.Screens.started;
import static br.com.ixnorio.primespotcity.Screens.tap;
import static br.com.ixnorio.primespotcity.Screens.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the content lists and their details rest on: pages, categories, refresh, no items, no
 * server, and what a details screen leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    /**
     * Text of the row that closes a list with items. The tests tap it, and they strip it out
     * before counting news.
     */
    private static final String SEE_ALL = "Ver todas as notícias";

    /** Pages of 15 news come as the list scrolls, none skipped; refresh starts again at the first. */
    @Test
    public void newsPagesAndRefresh() throws Exception {
        Activity list = section(R.string.noticias);
        List<String> rows = rows(list);
        // The count adds up as 1 header + 15 news of the first page + 1 see-all row = 17, and the
        // see-all row is the last one, at index 16.
        assertEquals("header, 15 news, see all", 17, rows.size());
        assertEquals(SEE_ALL, rows.get(16));

        // Reaching the end of the list is what loads the next page, which brings the server's 3
        // remaining news.
        scrollToEnd(list);
        rows = rows(list);
        // removeAll drops every copy of the header and of the see-all row, so only news titles are
        // left to count.
        rows.removeAll(asList("Notícias", SEE_ALL));
        assertEquals("all 18 news of the server, once each", 18, new HashSet<>(rows).size());
        // A set of 18 and a list of 18 together prove that no news came twice; a repeated page
        // would give a list larger than its set.
        assertEquals(18, rows.size());

        refresh(list);
        // Refreshing drops the second page and starts again at page one: 1 + 15 + 1 = 17 rows.
        assertEquals(17, rows(list).size());

        tapRow(list, SEE_ALL);
        assertEquals("http://localhost:8089/noticias", started(list).getDataString());
    }

    /** A category shows its news alone; a category without news shows the empty text. */
    @Test
    public void newsCategoriesAndEmptyList() throws Exception {
        Activity list = section(R.string.noticias);
        Spinner spinner = list.findViewById(R.id.spinner);
        assertEquals(asList("Todas", "Saúde", "Educação", "Obras", "Cultura", "Esportes"), items(spinner));

        Steps.choose(list, R.id.spinner, "Saúde");
        List<String> rows = rows(list);
        // A row's text joins its fields with " | ", and the pipe is escaped because split takes a
        // regex; element 0 is the title alone.
        assertEquals(asList("Notícias", "Campanha de vacinação contra a gripe começa na segunda-feira"),
                asList(rows.get(0), rows.get(1).split(" \\| ")[0]));
        // 7 rows = header + the 5 news in that category + the see-all row.
        assertEquals("header, the 5 health news, see all", 7, rows.size());

        Steps.choose(list, R.id.spinner, "Esportes");
        // With no news there is no header or see-all row either, so the list is fully empty and
        // only the empty text shows.
        assertEquals(0, rows(list).size());
        TextView empty = list.findViewById(R.id.emptyElement);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nenhum conteúdo para mostrar.", empty.getText().toString());
    }

    /**
     * With the server down the list shows its error view; pulling to refresh once it is back shows
     * the items, and later, with the server down again, the items received last.
     */
    @Test
    public void errorViewWithoutServerThenLastItems() throws Exception {
        // Stopping the server before the screen opens makes its first load fail.
        AppTests.server().stop();
        // The stopped instance is also cleared from AppTests' static field, so that the later
        // AppTests.server() calls in this test bring up a running server again.
        ReflectionHelpers.setStaticField(AppTests.class, "server", null);
        try {
            Activity list = AppTests.start(Screens.sectionIntent(R.string.eventos));
            View error = list.findViewById(R.id.error);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("Não foi possível carregar o conteúdo.", ((TextView) error).getText().toString());

            AppTests.server();
            refresh(list);
            assertEquals(View.GONE, error.getVisibility());
            // Once the server is back, one refresh hides the error view and fills the list with
            // its 4 rows.
            assertEquals(4, rows(list).size());

            AppTests.server().stop();
            ReflectionHelpers.setStaticField(AppTests.class, "server", null);
            refresh(list);
            assertEquals(View.GONE, error.getVisibility());
            // A refresh that fails after an earlier one succeeded keeps the 4 rows received last
            // and does not bring back the error view.
            assertEquals(4, rows(list).size());
        } finally {
            // Restores the server for later tests even when an assertion above fails.
            AppTests.server();
        }
    }

    /** A details screen leaves out what its item lacks: link, WhatsApp, sound, photos, a contact. */
    @Test
    public void detailsLeaveOutWhatTheItemLacks() throws Exception {
        Activity news = details(R.string.noticias, "Obras de drenagem na Avenida Fernando Ferrari entram na fase final");
        assertEquals(View.GONE, news.findViewById(R.id.share_container).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.continuar).getVisibility());
        news = details(R.string.noticias, "Campanha de vacinação contra a gripe começa na segunda-feira");
        // The test device has no WhatsApp installed, so that button is hidden even for an item
        // that could be shared. The general share button stays.
        assertEquals("no WhatsApp on this phone", View.GONE, news.findViewById(R.id.whatsapp).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.share).getVisibility());

        Activity event = details(R.string.eventos, "Festival de Congo");
        assertEquals(View.GONE, event.findViewById(R.id.button_share).getVisibility());

        Activity city = details(R.string.cidade, "Cultura capixaba");
        assertEquals(View.GONE, city.findViewById(R.id.audio_box).getVisibility());
        assertEquals(View.GONE, city.findViewById(R.id.gallery_fragment_root).getVisibility());

        Activity official = details(R.string.prefeitura, "Secretaria de Saúde");
        // It is the field's parent row that must be hidden, so that neither the label nor an empty
        // value shows.
        assertEquals(View.GONE, ((View) official.findViewById(R.id.twitter).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) official.findViewById(R.id.site).getParent()).getVisibility());
    }

    /** A project not started, without stages or photos, says so in its tabs. */
    @Test
    public void projectWithoutStagesOrPhotos() throws Exception {
        Activity project = details(R.string.projetos, "Reforma do Mercado da Capixaba");
        assertTrue(AppTests.texts(project).contains("Aguardando Início"));
        tap(project, "Etapas");
        // A null adapter shows that the stages list was never filled, rather than filled with zero
        // rows.
        assertNull(((ListView) project.findViewById(R.id.listView)).getAdapter());
        tap(project, "Fotos");
        assertEquals(View.VISIBLE, Screens.view(project, "Nenhuma foto deste projeto.").getVisibility());
    }

    /**
     * Reads every spinner choice in adapter order, using String.valueOf, so the adapter's items
     * need not be strings.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return items;
    }

    /**
     * Scrolls by far more than the list's height, so the RecyclerView stops at its last row
     * wherever that is. Settling then lets the page load finish before the rows are read.
     */
    private static void scrollToEnd(Activity list) throws Exception {
        ((RecyclerView) list.findViewById(R.id.listView)).scrollBy(0, 100000);
        AppTests.settle();
    }

    /** What pulling the list down does. */
    private static void refresh(Activity list) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) ((AppCompatActivity) list).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).onRefresh();
        // Calls onRefresh on the fragment in content_frame, the same listener a swipe would call,
        // so that fragment must implement SwipeRefreshLayout.OnRefreshListener or the cast fails.
        AppTests.settle();
    }
}
