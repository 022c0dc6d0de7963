/*
 * Robolectric tests of the app's start path, the main menu grid with its "Mais" overflow list,
 * each menu item's target screen, and deep links routed through the splash screen. launch()
 * follows the launcher intent on to the main screen. open() reaches any item either directly on
 * the grid, or through "Mais": it opens the list, taps the row, hands that screen's result back to
 * the main screen, and then accepts any new dialog. GRID and MAIS fix the expected titles and
 * their order, and open() uses their indexes as grid positions and list rows. Each deep link is
 * first resolved through the package manager, which checks that the manifest sends it to the
 * splash screen.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.ixnorio.primespotcity.Activities.DetailsActivity_;
import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Activities.MenuMaisActivity_;
import br.com.ixnorio.primespotcity.Activities.SplashActivity_;
import br.com.ixnorio.primespotcity.Activities.YouTube.YouTubeFullScreenActivity;
import br.com.ixnorio.primespotcity.Fragments.MainFragment;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4, jobs 1 to 3: the start, the main menu grid and its items, and deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Order matters here. Index 8, "Mais", is the entry that open() taps for any title missing
     * from this list, and every other index is tapped as a grid position.
     */
    static final List<String> GRID = Arrays.asList("Notícias", "Prefeitura", "Serviços", "Agendamento",
            "Ponto Vitória", "e-SIC", "Fala Vitória", "Eventos", "Mais");
    /**
     * Indexes here are row positions in the "Mais" list; "IPTU" at 10 is also read back from the
     * passed items in the first test.
     */
    static final List<String> MAIS = Arrays.asList("Locais", "Turismo", "Cidade", "Projetos", "Gabinete Online",
            "Iluminação Pública", "Social", "Bike Vitória", "Aplicativo Parceiro 1", "Aplicativo Parceiro 2",
            "IPTU", "Vacinação");

    /**
     * Set by each test through launch() and read by open() to find the grid and the screens it
     * starts.
     */
    Activity main;

    @Before
    public void setUp() throws Exception {
        AppTests.server();
        Steps.notFirstRun();
    }

    Activity launch() throws Exception {
        // The launcher intent resolves to the app's declared entry activity; follow then moves on
        // to whatever that starts, expected to be the main screen.
        Intent launcher = Steps.app().getPackageManager().getLaunchIntentForPackage(Steps.app().getPackageName());
        return AppTests.follow(AppTests.start(launcher));
    }

    static List<String> titles(GridView grid) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Titles come from the adapter's GridItem models, not from drawn views, so order and
            // count reflect the data handed to the grid.
            t.add(((MainFragment.GridItem) grid.getAdapter().getItem(i)).title);
        }
        return t;
    }

    /** Taps the item, in the grid or through "Mais", and says yes to a login question; what opened. */
    Intent open(String title) throws Exception {
        // Remembering the current dialog lets the check after the tap tell a dialog raised by this
        // tap apart from an older one still recorded.
        Dialog before = Steps.dialog();
        GridView grid = main.findViewById(R.id.gridView);
        int i = GRID.indexOf(title);
        if (i < 0) {
            // A title missing from GRID gives -1, so position 8 opens "Mais". For example, "IPTU"
            // then becomes row 10 of the list.
            grid.performItemClick(null, 8, 8);
            Activity mais = AppTests.follow(main);
            RecyclerView list = mais.findViewById(R.id.recyclerMenu);
            int row = MAIS.indexOf(title);
            // The row is scrolled into place and laid out before its view holder is looked up,
            // because RecyclerView holds view holders only for laid-out rows.
            list.scrollToPosition(row);
            AppTests.settle();
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            // Tapping the row finishes "Mais" with a result. Passing that result back to the main
            // screen is what makes the main screen open the item.
            Steps.giveResult(main, mais);
        } else {
            grid.performItemClick(null, i, i);
        }
        AppTests.settle();
        // A new dialog that is showing is a login question, and answering yes lets the item go on;
        // for example, "Fala Vitória" leads to LoginActivity_.
        if (Steps.dialog() != before && Steps.dialog().isShowing()) {
            Steps.yes();
        }
        return Steps.next(main);
    }

    @Test
    public void startShowsEightItemsInServerOrderAndMaisHoldsTheRest() throws Exception {
        main = launch();
        assertEquals(MainActivity_.class.getName(), main.getClass().getName());
        // Right after launch, with no hotspot login stored, the main screen is already asking the
        // user to log in.
        assertEquals("not logged in to the public Wi-Fi: asked to", "Faça seu login", Steps.dialogTitle());
        GridView grid = main.findViewById(R.id.gridView);
        assertEquals(GRID, titles(grid));

        grid.performItemClick(null, 8, 8);
        Intent mais = Steps.next(main);
        assertEquals(MenuMaisActivity_.class.getName(), mais.getComponent().getClassName());
        RecyclerView list = AppTests.start(mais).findViewById(R.id.recyclerMenu);
        assertEquals(MAIS.size(), list.getAdapter().getItemCount());
        // The unchecked cast relies on the extra holding the list of GridItem; index 10 is "IPTU",
        // as in MAIS.
        List<MainFragment.GridItem> passed = (List<MainFragment.GridItem>) mais.getSerializableExtra("items");
        assertEquals("IPTU", passed.get(10).title);
        assertTrue("a shortcut's icon comes from its URL", passed.get(10).image.endsWith("/files/img/menu-iptu.png"));
    }

    @Test
    public void everyItemOpensItsScreen() throws Exception {
        main = launch();
        String[][] expected = {
                {"Notícias", "ContentActivity_"}, {"Prefeitura", "ContentActivity_"}, {"Serviços", "ContentActivity_"},
                {"Agendamento", "ServicosActivity_"}, {"Ponto Vitória", "MapaOnibusActivity_"},
                {"e-SIC", "ContentActivity_"}, {"Fala Vitória", "LoginActivity_"}, {"Eventos", "ContentActivity_"},
                {"Locais", "ContentActivity_"}, {"Turismo", "ContentActivity_"}, {"Cidade", "ContentActivity_"},
                {"Projetos", "ContentActivity_"}, {"Gabinete Online", "ContentActivity_"},
                {"Iluminação Pública", "HelpLuzActivity_"}, {"Social", "SocialActivity_"}, {"Bike Vitória", "BikeMenu"},
                {"Aplicativo Parceiro 1", "market://details?id=br.com.ixnorio.parceiro1"},
                {"IPTU", "WebViewActivity_"}};
        for (String[] e : expected) {
            Intent opened = open(e[0]);
            // External targets such as the partner app's market link have no component, so their
            // data string is compared instead; a suffix match covers both forms.
            String what = opened.getComponent() != null ? opened.getComponent().getShortClassName() : opened.getDataString();
            assertTrue(e[0] + " opened " + what, what.endsWith(e[1]));
            // Many items share the content screen, so the screenTitle extra is what tells them
            // apart.
            if (e[1].equals("ContentActivity_")) {
                assertEquals(e[0], opened.getStringExtra("screenTitle"));
            }
        }
    }

    @Test
    public void shortcutCarriesTheUserAndOneMarkedLoginAsksForItFirst() throws Exception {
        main = launch();
        // Without a stored user, "Vacinação" first asks for a login; the yes answer leads to
        // LoginActivity_, and the dialog text explains why.
        assertTrue(open("Vacinação").getComponent().getClassName().endsWith("LoginActivity_"));
        TextView asked = Steps.dialog().findViewById(android.R.id.message);
        assertTrue(asked.getText().toString().startsWith("Você precisa estar logado"));

        Steps.loggedIn(Steps.MARIA);
        Intent web = open("Vacinação");
        assertTrue(web.getStringExtra("url").endsWith("/files/paginas/vacinacao.html"));
        WebView page = AppTests.start(web).findViewById(R.id.webView);
        // The stored user's fields reach the page as query parameters of the loaded URL, one per
        // field.
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("maria.silva@exemplo.com.br", loaded.getQueryParameter("email"));
        assertEquals("Maria da Silva", loaded.getQueryParameter("nome"));
        assertEquals("(27)99999-0001", loaded.getQueryParameter("telefone"));
        assertEquals("529.982.247-25", loaded.getQueryParameter("identificador"));
        // No WebViewActivity log line may contain the email or the identifier values that were
        // sent in the URL.
        for (ShadowLog.LogItem logged : ShadowLog.getLogsForTag("WebViewActivity")) {
            assertFalse(logged.msg, logged.msg.contains("maria.silva") || logged.msg.contains("529.982"));
        }
    }

    Activity deepLink(String path) throws Exception {
        // The deep link uses the app's own scheme; the path names a content type and an item id,
        // such as /noticia/101.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("primespotcity://abrir" + path));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest's filter sends this
        // browsable link to SplashActivity_; the class is then set so Robolectric starts that
        // activity explicitly.
        String target = Steps.app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(SplashActivity_.class.getName(), target);
        view.setClassName(Steps.app(), target);
        return AppTests.start(view);
    }

    @Test
    public void deepLinkOpensTheItemsDetails() throws Exception {
        Activity splash = deepLink("/noticia/101");
        Intent details = Steps.next(splash);
        assertEquals(DetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertSame(ContentType.NOTICIAS, details.getSerializableExtra("contentType"));
        ItemNoticia item = (ItemNoticia) details.getSerializableExtra("item");
        assertTrue(AppTests.texts(AppTests.start(details)).contains(item.getTitulo()));
        // After handing off to the details screen, the splash screen finishes itself.
        assertTrue(splash.isFinishing());

        Intent video = Steps.next(deepLink("/gabinete/401"));
        assertEquals(YouTubeFullScreenActivity.class.getName(), video.getComponent().getClassName());
        WebView player = AppTests.start(video).findViewById(R.id.webView);
        // The gabinete item opens in the full-screen player, which loads the embed URL built from
        // the item's video id.
        assertEquals("https://www.youtube.com/embed/dren2025abc", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void deepLinkOfUnknownTypeOrItemSaysSoAndShowsTheMenu() throws Exception {
        // "turismo" is not a type the splash screen routes, so it shows a toast and falls back to
        // the main menu; a known type with an unknown id does the same with its own message.
        Activity splash = deepLink("/turismo/1");
        Intent next = Steps.next(splash);
        assertEquals("Tipo de conteúdo desconhecido.", Steps.toast());
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());

        next = Steps.next(deepLink("/noticia/9999"));
        assertEquals("Conteúdo inexistente.", Steps.toast());
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
    }
}
