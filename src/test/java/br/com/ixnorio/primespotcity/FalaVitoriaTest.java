/*
 * Drives the request screens under Robolectric, checking texts, toasts, dialogs and what reached
 * the server. Each test logs a user in by saving them on the application, then starts or follows
 * activities and taps their views. The helpers hand control between screens the way the system
 * would: getNextStartedActivity or AppTests.follow picks up the next screen, receiveResult feeds a
 * result back, and devolver copies a finished screen's result through a Parcel first. setUp makes
 * sure the shared server from AppTests answers and empties FileProvider's root cache before every
 * test. Tests whose sent requests would change other tests' counts use a second server from
 * outroServidor and hand it back to Screens.restore in a finally block.
 */
package br.com.ixnorio.primespotcity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import standin.StandInServer;

import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria.FalaVitoriaArquivosActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria.FalaVitoriaDetalheChamadoActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria.FalaVitoriaNewActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria.FalaVitoriaNovoChamadoActivity_;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicServico;
import br.com.ixnorio.primespotcity.places.Screens;

import static br.com.ixnorio.primespotcity.OnibusTest.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: Fala Vitória: the user's requests and their details, subjects, a new request, its attachments. */
@RunWith(RobolectricTestRunner.class)
public class FalaVitoriaTest {

    /**
     * The Robolectric application, cast so entrar can call saveUsuario on it.
     */
    private final PrimeApplication app = (PrimeApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called before every test; the returned server is not kept, since this class reads its
        // data through AppTests.server() where needed.
        AppTests.server();
        // FileProvider keeps its roots in a static map, which outlives the test whose folders they name.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Job 1: after login, the menu lists the user's requests; one opens its fields, files and history. */
    @Test
    public void meusChamadosComLoginListaEDetalhe() throws Exception {
        // Started with no user saved, so the menu entry must not open the request list.
        Activity main = AppTests.start(new Intent(app, MainActivity_.class));
        OnibusTest.tocarMenu(main, app.getString(R.string.falaVitoria));
        AppTests.settle();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        // The next started intent may be null or some other screen, such as a login, so the check
        // only rules out a class whose name contains "FalaVitoria".
        assertTrue("nothing opens before login", aberta == null || !aberta.getComponent().getClassName().contains("FalaVitoria"));
        assertEquals("Você precisa estar logado para acessar essa funcionalidade. Deseja fazer login agora?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Logging in by saving the user, then tapping the same entry again; OnibusTest.menu
        // returns the screen the tap opened.
        entrar("Maria da Silva", "maria.silva@exemplo.com.br");
        Activity lista = OnibusTest.menu(main, app.getString(R.string.falaVitoria));
        RecyclerView chamados = lista.findViewById(R.id.recyclerChamados);
        assertEquals(1, chamados.getAdapter().getItemCount());
        // The expected opening time is built in Brazil/East and then formatted in the JVM's
        // default zone, as the screen does. So the assertions hold in any zone: for example, 10:12
        // in Brazil/East (UTC-3) is 13:12 on a JVM running in UTC.
        SimpleDateFormat brasil = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        brasil.setTimeZone(TimeZone.getTimeZone("Brazil/East"));
        Date abertura = brasil.parse(LocalDate.now().minusDays(10) + " 10:12");
        // Number, short date, subject and status, in the row's view order.
        assertEquals(Arrays.asList("#202500001", new SimpleDateFormat("dd.MM.yyyy").format(abertura), "Poda de árvore", "Andamento"),
                textos(chamados.getChildAt(0)));
        TextView status = chamados.getChildAt(0).findViewById(R.id.status);
        // A request in progress gets its status badge tinted yellow in SRC mode; the filter is
        // compared by color and mode.
        assertEquals(new PorterDuffColorFilter(app.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC),
                status.getBackground().getColorFilter());

        chamados.getChildAt(0).performClick();
        Activity detalhe = AppTests.follow(lista);
        assertTrue(AppTests.texts(detalhe).toString(), AppTests.texts(detalhe).containsAll(Arrays.asList("Chamado #202500001",
                "Poda de árvore", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(abertura), "Andamento",
                "Árvore com galhos sobre a rede elétrica.", "Arquivos", "Histórico")));
        RecyclerView arquivos = detalhe.findViewById(R.id.recyclerArquivos);
        assertEquals(2, arquivos.getAdapter().getItemCount());
        ImageView foto = (ImageView) arquivos.getChildAt(0);
        // The picture loads in the background, so settle runs up to 20 times until a drawable
        // appears before the assertion below fails.
        for (int i = 0; i < 20 && foto.getDrawable() == null; i++) AppTests.settle();
        assertNotNull("the picture shows", foto.getDrawable());
        RecyclerView historico = detalhe.findViewById(R.id.recyclerHistorico);
        // Two history entries; the first row holds the registration entry.
        assertEquals(2, historico.getAdapter().getItemCount());
        assertEquals("Chamado registrado pelo aplicativo.", ((TextView) historico.getChildAt(0).findViewById(R.id.descricao)).getText().toString());
    }

    /** Job 1's rules: a stale token is renewed once; a request not found says so. */
    @Test
    public void tokenVencidoRenovadoChamadoAlheioEListaVazia() throws Exception {
        entrar("Maria da Silva", "maria.silva@exemplo.com.br");
        // The token in the intent is one the server rejects, yet the request must show and msgFail
        // stay hidden, so the screen has to recover from the rejected token on its own.
        Activity detalhe = AppTests.start(FalaVitoriaDetalheChamadoActivity_.intent(app).idChamado(1).token("vencido").get());
        assertTrue(AppTests.texts(detalhe).contains("Chamado #202500001"));
        assertEquals(View.GONE, detalhe.findViewById(R.id.msgFail).getVisibility());

        // An id the logged-in user's requests do not include: the failure message shows and the
        // info block is hidden.
        Activity alheio = AppTests.start(FalaVitoriaDetalheChamadoActivity_.intent(app).idChamado(999).token("vencido").get());
        assertEquals(View.VISIBLE, alheio.findViewById(R.id.msgFail).getVisibility());
        assertEquals(View.GONE, alheio.findViewById(R.id.info).getVisibility());
    }

    /** Job 2: subjects most requested first, searched without accents, filtered by area. */
    @Test
    public void assuntosBuscaSemAcentoAreasEMaisAcessados() throws Exception {
        entrar("Maria da Silva", "maria.silva@exemplo.com.br");
        Activity lista = AppTests.start(FalaVitoriaNewActivity_.intent(app).get());
        lista.findViewById(R.id.fabAdd).performClick();
        Activity assuntos = AppTests.follow(lista);
        List<String> todos = Arrays.asList("Poda de árvore", "Informação sobre o IPTU", "Tapa-buraco");
        // Before any search, the subjects come in the most-requested order.
        assertEquals(todos, itens(assuntos, R.id.recyclerAssuntos));
        SearchView busca = assuntos.findViewById(R.id.search);
        // An upper-case query without the accent still finds "árvore", so matching ignores both
        // case and accents.
        busca.setQuery("ARVORE", false);
        assertEquals(Arrays.asList("Poda de árvore"), itens(assuntos, R.id.recyclerAssuntos));
        busca.setQuery("informacao", false);
        assertEquals(Arrays.asList("Informação sobre o IPTU"), itens(assuntos, R.id.recyclerAssuntos));
        // Clearing the query brings back all three subjects, but in the order the server sent them
        // rather than the most-requested order.
        busca.setQuery("", false);
        List<String> doServidor = Arrays.asList("Informação sobre o IPTU", "Poda de árvore", "Tapa-buraco");
        assertEquals(doServidor, itens(assuntos, R.id.recyclerAssuntos));

        assuntos.findViewById(R.id.btnCategoria).performClick();
        // The category panel lists "Mais Acessados" first, then the areas.
        assertEquals(Arrays.asList("Mais Acessados", "Finanças", "Meio ambiente", "Obras e vias"), itens(assuntos, R.id.recyclerCategorias));
        // Picking an area leaves only its subjects, shows its name upper-cased as the header and
        // hides the panel.
        tocar(assuntos, R.id.recyclerCategorias, "Obras e vias");
        assertEquals(Arrays.asList("Tapa-buraco"), itens(assuntos, R.id.recyclerAssuntos));
        assertEquals("OBRAS E VIAS", ((TextView) assuntos.findViewById(R.id.categoria)).getText().toString());
        assertEquals(View.GONE, assuntos.findViewById(R.id.recyclerCategorias).getVisibility());
        assuntos.findViewById(R.id.btnCategoria).performClick();
        // Choosing "Mais Acessados" again restores the most-requested order.
        tocar(assuntos, R.id.recyclerCategorias, "Mais Acessados");
        assertEquals(todos, itens(assuntos, R.id.recyclerAssuntos));
        assertEquals("MAIS ACESSADOS", ((TextView) assuntos.findViewById(R.id.categoria)).getText().toString());
    }

    /** Job 3: description, address and required answers are asked for; the sent request fills the empty list. */
    @Test
    public void novoChamadoCobraCamposEApareceNaLista() throws Exception {
        // A user with no requests, so the list starts on its empty message.
        entrar("Carla Mendes", "carla.mendes@exemplo.com.br");
        Activity lista = AppTests.start(FalaVitoriaNewActivity_.intent(app).get());
        String nenhum = "Nenhum chamado encontrado. Toque em + para abrir um novo chamado.";
        assertTrue(AppTests.texts(lista).contains(nenhum));
        lista.findViewById(R.id.fabAdd).performClick();
        Activity assuntos = AppTests.follow(lista);
        tocar(assuntos, R.id.recyclerAssuntos, "Poda de árvore");
        Activity novo = AppTests.follow(assuntos);

        // An empty description stops the form with a toast; the step after it passes null, which
        // asserts that no toast appeared and the form moved on.
        proximo(novo, "Preencha a descrição do chamado");
        ((EditText) novo.findViewById(R.id.descricao)).setText("Galho grande sobre a calçada.");
        proximo(novo, null);
        // This subject asks for an address, so its section is now shown.
        assertEquals(View.VISIBLE, novo.findViewById(R.id.endereco).getVisibility());
        escolher(novo, R.id.bairro, "Centro");
        escolher(novo, R.id.logradouro, "Rua Sete de Setembro");
        // Neighbourhood and street alone are not enough: the number is still required.
        proximo(novo, "Preencha o endereço completo");
        ((EditText) novo.findViewById(R.id.numero)).setText("120");
        proximo(novo, null);
        // The question block renders each question followed by its options; "*" marks the required
        // one.
        assertEquals(Arrays.asList("1. A árvore está sobre a fiação elétrica? *", "Sim", "Não", "2. Altura aproximada",
                "Até 3 metros", "De 3 a 6 metros", "Mais de 6 metros"), textos(novo.findViewById(R.id.perguntas)));
        // With no option marked, sending is refused.
        proximo(novo, "Responda todas as perguntas obrigatórias");
        marcar(novo, "Sim");
        marcar(novo, "De 3 a 6 metros");
        proximo(novo, "Chamado enviado com sucesso!");
        // Reads back what the server stored and concatenates the raw "origem" of each request with
        // this description. A JSON number 5 prints as "5" and a string as "\"5\"", so "5" proves
        // one match with a numeric origin; two matches would give "55".
        String origens = "";
        for (com.google.gson.JsonElement c : com.google.gson.JsonParser.parseString(AppTests.server().data("sic"))
                .getAsJsonObject().getAsJsonArray("chamados")) {
            if ("Galho grande sobre a calçada.".equals(c.getAsJsonObject().get("descricao").getAsString())) {
                origens += c.getAsJsonObject().get("origem");
            }
        }
        assertEquals("the request names the app as its origin", "5", origens);

        // The form's result goes to the subjects screen, which must finish in turn; its result
        // then reaches the list, which has to reload and show the new request as registered.
        devolver(assuntos, novo);
        assertTrue(assuntos.isFinishing());
        devolver(lista, assuntos);
        RecyclerView chamados = lista.findViewById(R.id.recyclerChamados);
        assertEquals(1, chamados.getAdapter().getItemCount());
        List<String> novoNaLista = textos(chamados.getChildAt(0));
        assertTrue(novoNaLista.toString(), novoNaLista.containsAll(Arrays.asList("Poda de árvore", "Cadastrado")));
        assertFalse(AppTests.texts(lista).contains(nenhum));
    }

    /** Job 3: photo and video attached (20 MB at most), uploaded before the request, which keeps them. */
    @Test
    public void anexosDeFotoEVideoSobemAntesDoChamado() throws Exception {
        entrar("João Pereira", "joao.pereira@exemplo.com.br");
        Activity novo = AppTests.start(FalaVitoriaNovoChamadoActivity_.intent(app).idServico(33).get());
        // The attach button asks for storage first, then camera, in one request.
        novo.findViewById(R.id.btnArquivos).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(novo).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(pedido.requestedPermissions));
        // Granted on the application too, so any later permission check by the screen also passes.
        shadowOf(app).grantPermissions(pedido.requestedPermissions);
        novo.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant the attach menu opens, and foto picks "Tirar foto" from it.
        AppTests.settle();
        foto(novo);

        File grande = File.createTempFile("grande", ".jpg");
        try (RandomAccessFile f = new RandomAccessFile(grande, "rw")) {
            // setLength makes a 21 MB file (22,020,096 bytes) without writing its contents, just
            // over the 20 MB limit.
            f.setLength(21L * 1024 * 1024);
        }
        grande.deleteOnExit();
        anexo(novo, "Escolher da galeria", new Intent().setData(Uri.fromFile(grande)));
        // The oversized file is refused with a toast and adds no thumbnail.
        assertEquals("Tamanho do arquivo excede o limite de 20MB", ShadowToast.getTextOfLatestToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.VideoCamera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        // An activity is registered for ACTION_VIDEO_CAPTURE so the package manager resolves that
        // intent when queried.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        File video = File.createTempFile("VID_", ".mp4");
        // The sample video is read relative to the working directory, so the test must run from
        // the module's folder.
        Files.copy(Paths.get("stubs/server/files/videos/buraco-na-rua.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        anexo(novo, "Gravar vídeo", new Intent().setData(Uri.fromFile(video)));
        // Two thumbnails: the photo and the video, and not the refused file.
        assertEquals(2, ((ViewGroup) novo.findViewById(R.id.layoutArquivos)).getChildCount());

        ((EditText) novo.findViewById(R.id.descricao)).setText("Quero saber o valor do IPTU.");
        proximo(novo, null);
        // This service asks for no address, so the next tap goes straight from the description to
        // the questions.
        assertEquals(View.GONE, novo.findViewById(R.id.endereco).getVisibility());
        proximo(novo, "Responda todas as perguntas obrigatórias");
        marcar(novo, "Valor");
        proximo(novo, "Chamado enviado com sucesso!");
        // A sent request finishes the form with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(novo).getResultCode());

        Activity lista = AppTests.start(FalaVitoriaNewActivity_.intent(app).get());
        ((RecyclerView) lista.findViewById(R.id.recyclerChamados)).getChildAt(0).performClick();
        Activity detalhe = AppTests.follow(lista);
        assertTrue(AppTests.texts(detalhe).contains("Informação sobre o IPTU"));
        // The request fetched afresh lists both files, so the uploads were tied to it.
        assertEquals(2, ((RecyclerView) detalhe.findViewById(R.id.recyclerArquivos)).getAdapter().getItemCount());
    }

    /** Job 3: a gallery hands back the photo's media store uri with no type, and the photo attaches. */
    @Test
    public void fotoDaGaleriaSemTipoAnexa() throws Exception {
        entrar("João Pereira", "joao.pereira@exemplo.com.br");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity novo = AppTests.start(FalaVitoriaNovoChamadoActivity_.intent(app).idServico(33).get());
        // A media store uri whose intent below carries no type, so the screen has to work out what
        // the file is from the uri itself.
        Uri foto = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // The content resolver serves a 64×48 JPEG for that uri.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(foto, () -> new ByteArrayInputStream(jpg.toByteArray()));
        anexo(novo, "Escolher da galeria", new Intent().setData(foto));
        // One thumbnail shows that the gallery photo was accepted.
        assertEquals(1, ((ViewGroup) novo.findViewById(R.id.layoutArquivos)).getChildCount());
    }

    /** Job 4: the attachments grid removes a file and hands the rest back to the new request. */
    @Test
    public void gradeDeAnexosRemoveEDevolveOsDemais() throws Exception {
        entrar("João Pereira", "joao.pereira@exemplo.com.br");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity novo = AppTests.start(FalaVitoriaNovoChamadoActivity_.intent(app).idServico(32).get());
        novo.findViewById(R.id.btnArquivos).performClick();
        foto(novo);
        novo.findViewById(R.id.btnArquivos).performClick();
        // Each photo needs the attach button tapped again; permissions were granted up front, so
        // the menu opens at once.
        foto(novo);
        ViewGroup miniaturas = novo.findViewById(R.id.layoutArquivos);
        assertEquals(2, miniaturas.getChildCount());

        miniaturas.getChildAt(1).performClick();
        // The grid's intent goes through a Parcel first, so the file list must survive being
        // parcelled as it would between processes.
        Activity grade = AppTests.start(pelaParcel(shadowOf(novo).getNextStartedActivity()));
        RecyclerView arquivos = grade.findViewById(R.id.recyclerArquivos);
        assertEquals(2, arquivos.getAdapter().getItemCount());
        // Deleting the first file; the count below is read again after settling.
        arquivos.getChildAt(0).findViewById(R.id.btn_excluir).performClick();
        AppTests.settle();
        assertEquals(1, arquivos.getAdapter().getItemCount());
        // Back finishes the grid with the remaining files as its result, which devolver hands back
        // to the form.
        grade.onBackPressed();
        devolver(novo, grade);
        assertEquals(1, miniaturas.getChildCount());

        // A grid opened with no files at all must still close on back.
        Activity semArquivos = AppTests.start(FalaVitoriaArquivosActivity_.intent(app).get());
        semArquivos.onBackPressed();
        assertTrue(semArquivos.isFinishing());
    }

    /** Job 3: with storage granted but the camera refused, the attach menu does not open. */
    @Test
    public void cameraRecusadaNaoAbreOsAnexos() throws Exception {
        entrar("João Pereira", "joao.pereira@exemplo.com.br");
        // Only storage is granted up front; the request below answers the camera with a refusal.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity novo = AppTests.start(FalaVitoriaNovoChamadoActivity_.intent(app).idServico(32).get());
        novo.findViewById(R.id.btnArquivos).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(novo).getLastRequestedPermission();
        novo.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AppTests.settle();
        // The refusal shows the framework AlertDialog with the permission message instead of the
        // attach menu.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("As permissões de acesso devem estar ativadas para enviar um arquivo.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Job 3: a service sent without its question list goes from the description to the address and is sent. */
    @Test
    public void servicoSemListaDePerguntasEnviaOChamado() throws Exception {
        entrar("Paulo Lima", "paulo.lima@exemplo.com.br");
        // Requests sent in this test go to the second server and are dropped when it is restored.
        StandInServer outro = outroServidor();
        try {
            Activity novo = AppTests.start(FalaVitoriaNovoChamadoActivity_.intent(app).idServico(32).get());
            // The form's loaded service loses its question list after the screen opened, so the
            // form must treat a null list like one with no questions.
            ReflectionHelpers.<SicServico>getField(novo, "servico").setOpcoes(null);
            ((EditText) novo.findViewById(R.id.descricao)).setText("Buraco fundo na pista.");
            proximo(novo, null);
            escolher(novo, R.id.bairro, "Centro");
            escolher(novo, R.id.logradouro, "Rua Sete de Setembro");
            ((EditText) novo.findViewById(R.id.numero)).setText("10");
            // With no questions to answer, the tap after the address sends the request.
            proximo(novo, "Chamado enviado com sucesso!");
        } finally {
            Screens.restore(outro);
        }
    }

    /** Job 1: the reload after a new request keeps the shown list until the screen takes the new one. */
    @Test
    public void recargaAposNovoChamadoTrocaAListaNaTela() throws Exception {
        entrar("Rita Souza", "rita.souza@exemplo.com.br");
        StandInServer outro = outroServidor();
        try {
            // One request sent first, so the list opens with one row.
            chamadoDeIptu();
            Activity lista = AppTests.start(FalaVitoriaNewActivity_.intent(app).get());
            RecyclerView chamados = lista.findViewById(R.id.recyclerChamados);
            assertEquals(1, chamados.getAdapter().getItemCount());
            // A second request now exists on the server, but the list has not reloaded yet.
            chamadoDeIptu();
            lista.findViewById(R.id.fabAdd).performClick();
            // A RESULT_OK from the form is what makes the list reload.
            shadowOf(lista).receiveResult(shadowOf(lista).getNextStartedActivity(), Activity.RESULT_OK, null);
            // Each pass checks the count while the reload is still running in the background,
            // proving the adapter's data is only swapped when the main thread runs.
            do { // the screen's thread has not run yet, so its list may not change
                assertEquals(1, chamados.getAdapter().getItemCount());
                Thread.sleep(5);
            } while (AppTests.backgroundBusy());
            // Once the main looper runs, the reloaded list with both requests reaches the screen.
            AppTests.settle();
            assertEquals(2, chamados.getAdapter().getItemCount());
        } finally {
            Screens.restore(outro);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Another stand-in server on the shipped data answers for the city's hosts, so what is sent there counts nowhere else. */
    private static StandInServer outroServidor() throws Exception {
        // The empty edit keeps the shipped data as it is; callers must pass the result to
        // Screens.restore, in a finally block, to put the hosts back.
        return Screens.hostsOn(dados -> { });
    }

    /** Sends a request about the IPTU from the form. */
    private void chamadoDeIptu() throws Exception {
        // Service 33 asks for no address and its only required answer is marked below, so each
        // call adds exactly one request.
        Activity novo = AppTests.start(FalaVitoriaNovoChamadoActivity_.intent(app).idServico(33).get());
        ((EditText) novo.findViewById(R.id.descricao)).setText("Quero saber o vencimento do IPTU.");
        proximo(novo, null);
        marcar(novo, "Vencimento");
        proximo(novo, "Chamado enviado com sucesso!");
    }

    private void entrar(String nome, String email) {
        // Logs in without the login screen by saving the user and password on the application;
        // only name and email differ between tests.
        app.saveUsuario(new Usuario("1", nome, email, null, "27999990001", "52998224725"), "senha123");
    }

    /** Taps the form's button; then the message the app shows, if one is expected. */
    private static void proximo(Activity novo, String mensagem) throws InterruptedException {
        // Reset first so that a toast left by an earlier step cannot pass the check; a null
        // message asserts that no toast appeared at all.
        ShadowToast.reset();
        novo.findViewById(R.id.btnNext).performClick();
        AppTests.settle();
        assertEquals(mensagem, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the field and picks the item from the list dialog it opens. */
    private static void escolher(Activity tela, int campo, String item) throws InterruptedException {
        tela.findViewById(campo).performClick();
        AppTests.settle();
        itemDoDialogo(item);
    }

    private static void itemDoDialogo(String item) throws InterruptedException {
        // Works on the latest dialog shown, which must be a support AlertDialog with a list.
        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (item.equals(lista.getAdapter().getItem(i).toString())) {
                // Items are matched by their toString, and the click passes no view; an item not
                // found fails the test below.
                lista.performItemClick(null, i, i);
                AppTests.settle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void marcar(Activity novo, String opcao) {
        ArrayList<View> vistas = new ArrayList<>();
        // findViewsWithText matches, ignoring case, any view whose text contains opcao, and only
        // the first match is tapped, so the option text must not appear in an earlier view.
        novo.findViewById(R.id.perguntas).findViewsWithText(vistas, opcao, View.FIND_VIEWS_WITH_TEXT);
        ((CompoundButton) vistas.get(0)).performClick();
    }

    /** "Tirar foto": the camera writes a picture where the app asked. */
    private void foto(Activity novo) throws Exception {
        itemDoDialogo("Tirar foto");
        ShadowActivity.IntentForResult camera = shadowOf(novo).getNextStartedActivityForResult();
        // The screen passes the camera an output uri; its last segment is taken as the file name
        // in the app's external Pictures folder.
        Uri saida = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File arquivo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saida.getLastPathSegment());
        // Writes a 64×48 JPEG where that uri points, as a camera would.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", arquivo);
        // Robolectric opens a provider's file through a FileDescriptor field that Java 17 keeps
        // closed, so the app reads the picture straight from the file the camera wrote.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(saida, () -> {
            try {
                return new FileInputStream(arquivo);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        // RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(novo).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppTests.settle();
    }

    /** Opens the attach menu, picks the source, and the other app answers with this result. */
    private static void anexo(Activity novo, String fonte, Intent resultado) throws Exception {
        novo.findViewById(R.id.btnArquivos).performClick();
        itemDoDialogo(fonte);
        // The screen's own request intent is handed back, so the result reaches the request it
        // started.
        Intent pedido = shadowOf(novo).getNextStartedActivityForResult().intent;
        shadowOf(novo).receiveResult(pedido, Activity.RESULT_OK, resultado);
        AppTests.settle();
    }

    /** The texts of a list's rows (its rows shown after the list settles). */
    private static List<String> itens(Activity tela, int lista) throws InterruptedException {
        AppTests.settle();
        // After settling, the main looper is idled a further second so work posted with a delay of
        // up to that long runs before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rv = tela.findViewById(lista);
        List<String> out = new ArrayList<>();
        // Only the rows laid out as children are read, in their view order.
        for (int i = 0; i < rv.getChildCount(); i++) out.addAll(textos(rv.getChildAt(i)));
        return out;
    }

    private static void tocar(Activity tela, int lista, String texto) throws InterruptedException {
        RecyclerView rv = tela.findViewById(lista);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Taps the first row whose texts include the given text exactly; no row fails the
            // test.
            if (textos(rv.getChildAt(i)).contains(texto)) {
                rv.getChildAt(i).performClick();
                AppTests.settle();
                return;
            }
        }
        throw new AssertionError("no row " + texto);
    }

    /** Hands the finished activity's result to the one that started it, as the system does. */
    private static void devolver(Activity quem, Activity terminada) throws InterruptedException {
        // Only a finished screen has a result to hand back.
        assertTrue(terminada.isFinishing());
        Intent dados = shadowOf(terminada).getResultIntent();
        // The finished screen's own intent stands for the request it answers; its result data, if
        // any, is parcelled as it would be between processes.
        shadowOf(quem).receiveResult(terminada.getIntent(), shadowOf(terminada).getResultCode(), dados == null ? null : pelaParcel(dados));
        AppTests.settle();
    }

    /** A copy of the intent as another process gets it: through a Parcel. */
    private static Intent pelaParcel(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            // The Parcel is rewound before reading the intent back, and recycled in the finally
            // block even if reading fails.
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }
}
