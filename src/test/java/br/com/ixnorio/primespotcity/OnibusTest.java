/*
 * Robolectric tests of the bus-stop map screen and the screens it opens: markers from cached then
 * server stops and their grouping by zoom, the stop search, the location permission, favourite
 * stops, a stop's lines with next arrivals, a line's forecasts, and the taxi map. Background work
 * runs on the BackgroundExecutor from AndroidAnnotations. A test that must see an intermediate
 * state holds those tasks with AppTests.holdBackground, releases the hold in finally, and then
 * runs the held tasks by hand in order. Timed refreshes are driven by idling the main looper for
 * 30 seconds, and the wait dialog is checked one second later. The helpers find the map through
 * its fragment, find markers by position, and read only visible texts, so the assertions compare
 * what the user sees.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationStandIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.LinhaActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.MapaOnibusActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.PontoActivity_;
import br.com.ixnorio.primespotcity.Models.Vitoria.Linha;
import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the bus-stop map and its search, favourite stops, lines and forecasts, the taxi map. */
@RunWith(RobolectricTestRunner.class)
public class OnibusTest {

    // Stops of the stand-in's data (stubs/server/data.json, "onibus").
    static final LatLng P1023 = new LatLng(-20.2960, -40.2966);
    /**
     * Stop positions used below to pick markers out of the map by exact equality.
     */
    static final LatLng P1031 = new LatLng(-20.2925, -40.2935);
    static final LatLng P1040 = new LatLng(-20.3195, -40.3372);
    static final LatLng P2210 = new LatLng(-20.2776, -40.3036);
    /**
     * Matches the time left in the form "Nm" or "Hh e Nm". For example, "1h e 5m" gives groups "1"
     * and "5", which minutos turns into 65.
     */
    static final Pattern RESTANTE = Pattern.compile("(?:(\\d+)h e )?(\\d+)m");

    /**
     * The application holds the cached stops and the favourites as JSON strings, which the tests
     * set and read directly.
     */
    private final PrimeApplication app = (PrimeApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTests.server();
    }

    /** Job 1: cached stops at once, then the server's, grouped; a group zooms in; a stop opens the panel. */
    @Test
    public void mapaMostraCacheDepoisServidorAgrupadoEPainelDoPonto() throws Exception {
        // A single cached stop, at a position the server's list does not use, so seeing it alone
        // on the map proves the cache is drawn first.
        app.setPontosOnibus("[{\"numeroPonto\":\"9001\",\"latitude\":-20.31,\"longitude\":-40.32}]");
        Activity main = AppTests.start(new Intent(app, MainActivity_.class));
        // Holding the tasks keeps the server's answer back until the marker check is done.
        // Releasing in finally restores normal running even if an assertion fails, and the held
        // tasks run afterwards.
        List<Runnable> retidas = AppTests.holdBackground();
        Activity tela;
        GoogleMap map;
        try {
            tela = menu(main, app.getString(R.string.ponto_vitoria));
            map = mapa(tela);
            // Before the server answers, the map holds only the cached stop's position.
            assertEquals("before the server answers", Collections.singletonList(new LatLng(-20.31, -40.32)), posicoes(map));
            assertFalse("the wait ends with the cached stops", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppTests.releaseBackground();
        }
        retidas.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        AppTests.settle();
        // The server's stops replace the cache in storage.
        assertTrue(app.getPontosOnibus().contains("\"1031\""));
        // At zoom 12 the three stops of Praia do Canto and Goiabeiras make one group; Centro stands apart.
        assertEquals(2, map.getMarkers().size());
        Marker grupo = null;
        for (Marker m : map.getMarkers()) {
            // A group marker carries a drawn bitmap icon, while a single stop uses a drawable
            // resource, so the marker with a bitmap is the group.
            if (m.getIcon().getBitmap() != null) grupo = m;
        }
        assertNotNull("a group marker", grupo);
        assertEquals(R.drawable.ic_ponto, marcador(map, P1040).getIcon().getResourceId());

        // Clicking the group zooms in, which splits it so all four stops get their own markers.
        map.clickMarker(grupo);
        AppTests.settle();
        assertEquals(4, map.getMarkers().size());
        map.clickMarker(marcador(map, P1031));
        AppTests.settle();
        // The panel lists the number, street, district and reference, followed by its two buttons;
        // the chosen stop's marker switches to the selected icon.
        assertEquals(Arrays.asList("Ponto 1031", "Avenida Nossa Senhora da Penha, 900", "Praia do Canto",
                "Próximo à Praça dos Namorados", "ADICIONAR AOS FAVORITOS", "VER LINHAS"), textos(tela.findViewById(R.id.infoWindow)));
        assertEquals(R.drawable.ic_ponto_selecionado, marcador(map, P1031).getIcon().getResourceId());
    }

    /** Job 1: the search suggests stops from three letters on and moves the map to the one picked. */
    @Test
    public void buscaSugereComTresLetrasELevaAoPontoEscolhido() throws Exception {
        Activity tela = AppTests.start(MapaOnibusActivity_.intent(app).get());
        MenuItem item = ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.busca);
        item.expandActionView();
        SearchView busca = (SearchView) item.getActionView();
        // Two letters produce no suggestions adapter. Five letters in lower case match exactly one
        // stop, through its district.
        busca.setQuery("Go", false);
        assertNull(busca.getSuggestionsAdapter());
        busca.setQuery("goiab", false);
        CursorAdapter sugestoes = busca.getSuggestionsAdapter();
        assertEquals(1, sugestoes.getCount());
        assertEquals(Arrays.asList("Ponto 2210", "Avenida Fernando Ferrari, 800", "Goiabeiras", "Em frente à Ufes"),
                textos(sugestoes.getView(0, null, new FrameLayout(tela))));

        ((AutoCompleteTextView) busca.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppTests.settle();
        GoogleMap map = mapa(tela);
        assertEquals(P2210, map.getCameraPosition().target);
        // Picking a suggestion centres the camera on that stop at zoom 17 and opens its panel.
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        assertEquals("Ponto 2210", ((TextView) tela.findViewById(R.id.ponto)).getText().toString());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.infoWindow).getVisibility());
    }

    /** Job 1: a refused location permission is explained; once allowed, the map goes to the device at street level. */
    @Test
    public void localizacaoRecusadaExplicadaEPermitidaCentraOMapa() throws Exception {
        Activity tela = AppTests.start(MapaOnibusActivity_.intent(app).get());
        // The screen asks for location permission as it starts, so the test answers that same
        // request code.
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        int[] negadas = new int[pedido.requestedPermissions.length];
        // Denying every requested permission must lead to the explanation dialog.
        Arrays.fill(negadas, PackageManager.PERMISSION_DENIED);
        tela.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, negadas);
        AppTests.settle();
        assertEquals("As permissões de GPS devem estar ativadas para pegar sua localização.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        shadowOf(app).grantPermissions(pedido.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so this answer grants
        // every permission, which the shadow now also reports as granted.
        tela.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[negadas.length]);
        AppTests.settle();
        // The camera target must equal the location the fused location client reports.
        Location aqui = FusedLocationStandIn.currentLocation();
        assertEquals(new LatLng(aqui.getLatitude(), aqui.getLongitude()), mapa(tela).getCameraPosition().target);
        assertEquals(17f, mapa(tela).getCameraPosition().zoom, 0f);
    }

    /** Job 2: the panel's button adds and removes; the favourites screen lists, opens lines and removes. */
    @Test
    public void favoritoPeloPainelEPelaTelaDeFavoritos() throws Exception {
        Activity tela = AppTests.start(MapaOnibusActivity_.intent(app).get());
        GoogleMap map = mapa(tela);
        map.clickMarker(marcador(map, P1040));
        AppTests.settle();
        TextView rotulo = tela.findViewById(R.id.favLabel);
        View botao = tela.findViewById(R.id.addFav);
        // The first tap adds the stop: the label turns to remove, the marker to the selected
        // favourite icon, and the stop's number is stored.
        botao.performClick();
        AppTests.settle();
        assertEquals("REMOVER", rotulo.getText().toString());
        assertEquals(R.drawable.ic_ponto_favorito_selecionado, marcador(map, P1040).getIcon().getResourceId());
        assertTrue(app.getPontosFavoritos().contains("\"1040\""));
        // The second tap removes the stop, leaving an empty JSON array. The third tap adds it
        // back, so the favourites screen has one entry.
        botao.performClick();
        AppTests.settle();
        assertEquals("ADICIONAR AOS FAVORITOS", rotulo.getText().toString());
        assertEquals("[]", app.getPontosFavoritos());
        botao.performClick();
        AppTests.settle();

        shadowOf(tela).clickMenuItem(R.id.favoritos);
        // follow opens the screen started by the menu item, which lists the one favourite with its
        // two buttons.
        Activity favoritos = AppTests.follow(tela);
        assertEquals(Arrays.asList("Pontos Favoritos", "Ponto 1040", "Avenida Jerônimo Monteiro, 300", "Centro",
                "Próximo à Praça Costa Pereira", "REMOVER", "VER LINHAS"), AppTests.texts(favoritos));
        favoritos.findViewById(R.id.verLinhas).performClick();
        assertTrue(AppTests.texts(AppTests.follow(favoritos)).contains("Ponto 1040"));
        // Removing the stop from this screen empties both its list and the stored favourites.
        favoritos.findViewById(R.id.remover).performClick();
        AppTests.settle();
        assertEquals(0, ((RecyclerView) favoritos.findViewById(R.id.listView)).getAdapter().getItemCount());
        assertEquals("[]", app.getPontosFavoritos());

        // A new map screen reads the stored favourites again, so the stop shows the plain icon.
        Activity denovo = AppTests.start(MapaOnibusActivity_.intent(app).get());
        map = mapa(denovo);
        assertEquals(R.drawable.ic_ponto, marcador(map, P1040).getIcon().getResourceId());
    }

    /** Job 3: each line of the stop with its next arrival, soonest first, refreshed every 30 s and by the button. */
    @Test
    public void linhasDoPontoComProximaChegadaAtualizam() throws Exception {
        Activity ponto = linhasDoCentro();
        RecyclerView lista = ponto.findViewById(R.id.listView);
        assertEquals(2, lista.getAdapter().getItemCount());
        // Two lines pass the Centro stop. assertPrevisoes sorts the names before comparing, so the
        // loop below is what checks the order by minutes left.
        assertPrevisoes(lista, "Linha 121", "Linha 161");
        assertEsperaFechada();
        int anterior = -1;
        // Each row's minutes must not be lower than the previous row's; starting from -1 lets the
        // first row pass.
        for (int i = 0; i < lista.getChildCount(); i++) {
            int minutos = minutos(lista.getChildAt(i));
            assertTrue("soonest first", minutos >= anterior);
            anterior = minutos;
        }

        // Blanking the time fields first makes the next check prove they were filled again, first
        // by the 30-second timer and then by the button.
        apagar(lista);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppTests.settle();
        assertPrevisoes(lista, "Linha 121", "Linha 161");
        apagar(lista);
        ponto.findViewById(R.id.busUpdate).performClick();
        AppTests.settle();
        assertPrevisoes(lista, "Linha 121", "Linha 161");
        assertEsperaFechada();
    }

    /** Job 3: a line opens all its forecasts at the stop, refreshed every 30 s and by the menu. */
    @Test
    public void previsoesDaLinhaAtualizam() throws Exception {
        Activity ponto = linhasDoCentro();
        View linha = ((RecyclerView) ponto.findViewById(R.id.listView)).getChildAt(0);
        // The row's first two texts are the line's labels, which must reappear in the line
        // screen's header.
        List<String> rotulos = textos(linha).subList(0, 2);
        linha.performClick();
        Activity tela = AppTests.follow(ponto);
        List<String> cabecalho = AppTests.texts(tela);
        assertTrue(cabecalho.toString(), cabecalho.containsAll(rotulos) && cabecalho.contains("Ponto 1040"));
        RecyclerView lista = tela.findViewById(R.id.listView);
        // The line screen lists five forecasts for this line at this stop.
        assertEquals(5, lista.getAdapter().getItemCount());
        assertPrevisoes(lista);

        apagar(lista);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppTests.settle();
        assertPrevisoes(lista);
        apagar(lista);
        shadowOf(tela).clickMenuItem(R.id.refresh);
        AppTests.settle();
        assertPrevisoes(lista);
        assertEsperaFechada();
    }

    /** Job 3: while a refresh waits for the forecasts, the rows show "--", not another line's times. */
    @Test
    public void linhaAindaSemPrevisaoMostraTracos() throws Exception {
        Activity ponto = linhasDoCentro();
        RecyclerView lista = ponto.findViewById(R.id.listView);
        List<Runnable> retidas = AppTests.holdBackground();
        try {
            ponto.findViewById(R.id.busUpdate).performClick();
            // Running only the first held task lets the lines arrive while their forecasts stay
            // held; columns 2 and 3 of each row must then show dashes.
            BackgroundExecutor.DEFAULT_EXECUTOR.execute(retidas.remove(0)); // the lines, not yet their forecasts
            AppTests.settle();
            for (int i = 0; i < lista.getChildCount(); i++) {
                assertEquals(Arrays.asList("--", "--"), textos(lista.getChildAt(i)).subList(2, 4));
            }
        } finally {
            AppTests.releaseBackground();
        }
        retidas.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        AppTests.settle();
        assertPrevisoes(lista, "Linha 121", "Linha 161");
    }

    /** Job 3: a refresh that finds no lines at the stop any more empties the list and closes the wait. */
    @Test
    public void atualizacaoSemLinhasFechaAEspera() throws Exception {
        Activity ponto = linhasDoCentro();
        // The server's private store is reached by reflection so its lines can be swapped for an
        // empty array; finally puts the original back for the other tests.
        JsonObject onibus = ReflectionHelpers.<JsonObject>getField(ReflectionHelpers.getField(AppTests.server(), "store"), "root")
                .getAsJsonObject("onibus");
        JsonElement linhas = onibus.remove("linhas");
        try {
            onibus.add("linhas", new JsonArray());
            ponto.findViewById(R.id.busUpdate).performClick();
            AppTests.settle();
            assertEsperaFechada();
            assertEquals(0, ((RecyclerView) ponto.findViewById(R.id.listView)).getAdapter().getItemCount());
        } finally {
            onibus.add("linhas", linhas);
        }
    }

    /** Job 3: after a refresh, leaving and coming back keeps one forecast refresh each 30 s. */
    @Test
    public void atualizarSairEVoltarMantemUmaAtualizacaoACada30s() throws Exception {
        ActivityController<PontoActivity_> tela = Robolectric.buildActivity(PontoActivity_.class,
                PontoActivity_.intent(app).ponto(centro()).get()).setup();
        AppTests.settle();
        // The real executor is wrapped so submitted tasks are counted, and restored in finally.
        Executor real = ReflectionHelpers.getStaticField(BackgroundExecutor.class, "executor");
        AtomicInteger tarefas = new AtomicInteger();
        BackgroundExecutor.setExecutor(r -> {
            tarefas.incrementAndGet();
            real.execute(r);
        });
        try {
            // The first 30 seconds measure how many tasks one timed refresh submits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            AppTests.settle();
            int umaAtualizacao = tarefas.get();
            tela.get().findViewById(R.id.busUpdate).performClick();
            AppTests.settle();
            tela.pause().resume();
            AppTests.settle();
            // After a button refresh plus a pause and resume, another 30 seconds must submit the
            // same count; a count twice as high would mean two timers running.
            tarefas.set(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            AppTests.settle();
            assertEquals(umaAtualizacao, tarefas.get());
        } finally {
            BackgroundExecutor.setExecutor(real);
        }
    }

    /** Job 3: leaving a line's screen while its forecasts load closes the wait with the screen. */
    @Test
    public void sairDaLinhaDuranteAConsultaFechaAEspera() throws Exception {
        Linha linha = new Linha();
        linha.id = "161";
        List<Runnable> retidas = AppTests.holdBackground();
        ActivityController<LinhaActivity_> tela;
        try {
            tela = Robolectric.buildActivity(LinhaActivity_.class, LinhaActivity_.intent(app).ponto(centro()).linha(linha).get()).setup();
        } finally {
            AppTests.releaseBackground();
        }
        // The first held task runs, the loop waits for background work to end, and one main-looper
        // task then runs, so the wait dialog is up while loading is unfinished.
        BackgroundExecutor.DEFAULT_EXECUTOR.execute(retidas.get(0));
        while (AppTests.backgroundBusy()) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the screen in this state must dismiss its wait dialog.
        tela.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppTests.settle();
    }

    /** Job 4: the transport list's "Taxi" opens the map of the server's taxi stands, named. */
    @Test
    public void mapaDeTaxiMostraOsPontosComSeusNomes() throws Exception {
        Activity lista = AppTests.start(ContentActivity_.intent(app).screenTitle(app.getString(R.string.transportes)).get());
        RecyclerView linhas = lista.findViewById(R.id.listView);
        for (int i = 0; i < linhas.getChildCount(); i++) {
            // Clicks the row whose texts include "Taxi"; follow then opens the screen that row
            // started.
            if (textos(linhas.getChildAt(i)).contains("Taxi")) linhas.getChildAt(i).performClick();
        }
        Activity taxi = AppTests.follow(lista);
        List<String> nomes = new ArrayList<>();
        GoogleMap map = mapa(taxi);
        for (Marker m : map.getMarkers()) nomes.add(m.getTitle());
        // The markers must come in the server's order, each titled with its stand's name, and the
        // first must sit at the given coordinates.
        assertEquals(Arrays.asList("Ponto de táxi da Rodoviária", "Ponto de táxi do Aeroporto", "Ponto de táxi da Praia do Canto"), nomes);
        assertEquals(new LatLng(-20.3195, -40.349), map.getMarkers().get(0).getPosition());
    }

    // ------------------------------------------------------------------ helpers

    /** The lines of the Centro stop, opened from its marker's panel. */
    private Activity linhasDoCentro() throws Exception {
        Activity tela = AppTests.start(MapaOnibusActivity_.intent(app).get());
        GoogleMap map = mapa(tela);
        map.clickMarker(marcador(map, P1040));
        AppTests.settle();
        // The panel's lines button starts the stop's lines screen, which follow returns.
        tela.findViewById(R.id.verLinhas).performClick();
        return AppTests.follow(tela);
    }

    private static PontoOnibus centro() {
        // Only the number is filled, which is enough for the screens opened with it in these
        // tests.
        PontoOnibus ponto = new PontoOnibus();
        ponto.numeroPonto = "1040";
        return ponto;
    }

    /** Every shown row has an arrival time and the time left; the rows show the given lines. */
    private static void assertPrevisoes(RecyclerView lista, String... linhas) {
        List<String> vistas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View row = lista.getChildAt(i);
            String hora = ((TextView) row.findViewById(R.id.labelHora)).getText().toString();
            // Each time must have the form HH:MM, and minutos fails the row if the time left does
            // not match RESTANTE.
            assertTrue(hora, hora.matches("\\d\\d:\\d\\d"));
            minutos(row);
            if (linhas.length > 0) vistas.add(((TextView) row.findViewById(R.id.labelLinha)).getText().toString());
        }
        // An empty list fails, so a refresh that shows nothing cannot pass.
        assertTrue(lista.getChildCount() > 0);
        if (linhas.length > 0) {
            // Rows are ordered by arrival, not by name, so the shown names are sorted first;
            // callers pass their names in alphabetical order.
            Collections.sort(vistas);
            assertEquals(Arrays.asList(linhas), vistas);
        }
    }

    /** The wait dialog closes (the lines' screen checks each second whether the last forecast came). */
    private static void assertEsperaFechada() throws InterruptedException {
        // One second on the main looper gives the screen's once-a-second check its turn to close
        // the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTests.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int minutos(View row) {
        Matcher m = RESTANTE.matcher(((TextView) row.findViewById(R.id.labelRestante)).getText());
        assertTrue(m.matches());
        // A missing hours group counts as zero; for example, "45m" gives 45.
        return (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1))) + Integer.parseInt(m.group(2));
    }

    private static void apagar(RecyclerView lista) {
        // Clears the arrival time and the time left of each row that is shown.
        for (int i = 0; i < lista.getChildCount(); i++) {
            ((TextView) lista.getChildAt(i).findViewById(R.id.labelHora)).setText("");
            ((TextView) lista.getChildAt(i).findViewById(R.id.labelRestante)).setText("");
        }
    }

    /** Taps the main menu's item with this title, as a person does, and opens what it started. */
    static Activity menu(Activity main, String titulo) throws Exception {
        // Taps the item like tocarMenu, then follows to the screen it started.
        tocarMenu(main, titulo);
        return AppTests.follow(main);
    }

    static void tocarMenu(Activity main, String titulo) {
        GridView grid = main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item's view is built fresh from the adapter and matched by its shown text, not
            // by the model's title.
            View item = grid.getAdapter().getView(i, null, grid);
            if (textos(item).contains(titulo)) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        // A title that is not on the grid fails the test instead of returning silently.
        throw new AssertionError("no menu item " + titulo);
    }

    /** The map of the activity's SupportMapFragment. */
    static GoogleMap mapa(Activity tela) {
        SupportMapFragment f = (SupportMapFragment) ((FragmentActivity) tela).getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map, and idling the main looper delivers
        // the callback before the value is read.
        GoogleMap[] map = new GoogleMap[1];
        f.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static Marker marcador(GoogleMap map, LatLng posicao) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(posicao)) return m;
        }
        // The failure message lists the markers that are present.
        throw new AssertionError("no marker at " + posicao + " in " + map.getMarkers());
    }

    private static List<LatLng> posicoes(GoogleMap map) {
        List<LatLng> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) out.add(m.getPosition());
        return out;
    }

    /** The texts of the shown TextViews under v, in layout order. */
    static List<String> textos(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view is skipped together with all its children, so only shown texts are
        // collected.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // The walk is depth-first in child order, so a view's texts come before those of its
            // later siblings.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textos(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
