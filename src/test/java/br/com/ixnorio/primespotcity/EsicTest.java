/*
 * Tests the e-SIC tickets flow in the content screen under Robolectric: login, the ticket list, a
 * new ticket, the details with replies, and the screen's lifecycle. The Geocoder shadow gives
 * every reverse lookup one fixed address, and the @Before method grants location, camera and
 * storage, so no system prompt stops a flow. The static helpers form a chain: ticketsAfterLogin or
 * ticketsScreen opens the list, newTicketForm builds on that, and row, tapRow, rows and texts read
 * or click ListView rows through their adapter. What a new ticket sent is then checked against the
 * server's own JSON. The lifecycle tests hold back background requests or stop the activity
 * midway, to check that late results neither crash the screen nor get lost.
 */
package br.com.ixnorio.primespotcity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationStandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.Fragments.eSic.DetailsTicketFragment;
import br.com.ixnorio.primespotcity.Fragments.eSic.NewTicketFragment;
import br.com.ixnorio.primespotcity.Fragments.eSic.TicketsFragment;

import static br.com.ixnorio.primespotcity.Steps.MARIA;
import static br.com.ixnorio.primespotcity.Steps.choose;
import static br.com.ixnorio.primespotcity.Steps.loggedIn;
import static br.com.ixnorio.primespotcity.Steps.offline;
import static br.com.ixnorio.primespotcity.Steps.tap;
import static br.com.ixnorio.primespotcity.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** e-SIC tickets behind the login: the list, a new ticket, the details and a reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EsicTest.GeocoderAtRua.class)
public class EsicTest {

    /**
     * The one address line every geocoder lookup returns, and so the text expected in the address
     * field and in the sent ticket.
     */
    static final String RUA = "Rua Aleixo Netto, 300 - Praia do Canto, Vitória - ES";

    /** The phone's geocoder: there is no geocoding provider here, so it answers this address. */
    @Implements(Geocoder.class)
    public static class GeocoderAtRua {
        /**
         * Ignores the coordinates and maxResults and always answers with a single address carrying
         * RUA, in Brazilian Portuguese locale.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(new Locale("pt", "BR"));
            address.setAddressLine(0, RUA);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void phone() throws Exception {
        // The server is needed for categories, tickets and login in every test.
        AppTests.server();
        // the person allows the prompts for location, camera and storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The main menu's e-SIC item: the login comes first, then the user's tickets. */
    static FragmentActivity ticketsAfterLogin() throws Exception {
        // A content screen opened with the e-SIC title shows that section. Without a saved login
        // it first starts the login screen for a result.
        Intent intent = ContentActivity_.intent(RuntimeEnvironment.getApplication())
                .screenTitle(RuntimeEnvironment.getApplication().getString(R.string.esic)).get();
        FragmentActivity content = (FragmentActivity) AppTests.start(intent);
        ShadowActivity.IntentForResult login = shadowOf(content).getNextStartedActivityForResult();
        assertNotNull("login asked first", login);
        // The login screen is started by hand from the captured intent, since Robolectric only
        // records the request.
        Activity loginActivity = AppTests.start(login.intent);
        type(loginActivity, R.id.email, "maria.silva@exemplo.com.br");
        type(loginActivity, R.id.senha, "senha123");
        tap(loginActivity, R.id.entrar);
        assertTrue(loginActivity.isFinishing());
        // The login's result code is handed back to the content screen as onActivityResult would,
        // with null data. The tickets list then loads on the next settle.
        shadowOf(content).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), null);
        AppTests.settle();
        assertTrue(shown(content) instanceof TicketsFragment);
        return content;
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Builds each row fresh and returns the first whose texts include the given text. Its position
     * is stored in the row's tag under R.id.listView, so that tapRow can click the same position.
     * No match fails with all row texts, to show what was there.
     */
    static View row(FragmentActivity content, String text) {
        ListView list = content.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.setTag(R.id.listView, i);
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(content));
    }

    static void tapRow(FragmentActivity content, String text) throws Exception {
        View row = row(content, text);
        // Reads back the position that row stored, then clicks with it as both position and id.
        int i = (Integer) row.getTag(R.id.listView);
        ((ListView) content.findViewById(R.id.listView)).performItemClick(row, i, i);
        AppTests.settle();
    }

    /**
     * Flattens the texts of every row in list order, so a single contains() check finds text in
     * any field of any row.
     */
    static List<String> rows(FragmentActivity content) {
        ListView list = content.findViewById(R.id.listView);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Collects depth-first: a view's own text first, then its children's. Buttons and edit fields
     * count too, since they are TextViews.
     */
    static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the photo, picks "Escolher da galeria", and the gallery answers with a picture. */
    static void photoFromGallery(FragmentActivity activity) throws Exception {
        // The photo view opens a chooser dialog whose item at index 1 is the gallery. Clicking it
        // must start a pick intent for a result.
        tap(activity, R.id.foto);
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = chooser.getListView();
        assertEquals("Escolher da galeria", items.getAdapter().getItem(1));
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        AppTests.settle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 64x48 bitmap saved as JPEG at quality 90 gives real image bytes for the screen to
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picture = Uri.parse("content://media/external/images/media/42");
        // The supplier returns a new stream on each call, so the screen can open the image more
        // than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // RESULT_OK with the content URI as data is what a gallery answers, and it is passed to
        // the screen's result handling.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        AppTests.settle();
    }

    @Test
    public void myTicketsShowNumberAndDateAndTheExtraLink() throws Exception {
        FragmentActivity content = ticketsAfterLogin();
        List<String> rows = rows(content);
        assertTrue(rows.toString(), rows.contains("Solicitação #801"));
        // 4 * 86400000 ms is four days, and the expected opening date is today minus four days in
        // dd/MM/yyyy form. So the server's ticket 801 is dated relative to the day the tests run.
        String aberta = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 4 * 86400000L));
        assertTrue(rows.toString(), rows.contains("Aberta dia " + aberta));

        assertEquals(View.VISIBLE, content.findViewById(R.id.extra_info).getVisibility());
        tap(content, R.id.btn_extra);
        Intent web = shadowOf(content).getNextStartedActivity();
        // The extra-info button opens the link held in the app's string resource, as an activity
        // the shadow records.
        assertEquals(content.getString(R.string.ocorrencias_info_extra_link), web.getDataString());
    }

    /** Opens the new-ticket screen from the list's menu and fills the form as a person does. */
    static FragmentActivity newTicketForm(String categoria, String subcategoria) throws Exception {
        FragmentActivity content = ticketsAfterLogin();
        shadowOf(content).clickMenuItem(R.id.menuAdd);
        AppTests.settle();
        assertTrue(shown(content) instanceof NewTicketFragment);
        // The phone field is already filled from the logged-in user's profile before the person
        // types anything.
        assertEquals("(27)99999-0001", ((TextView) content.findViewById(R.id.telefone)).getText().toString());
        // A null category or subcategory leaves that spinner untouched, so validation tests can
        // start from an empty form.
        if (categoria != null) choose(content, R.id.spinner1, categoria);
        if (subcategoria != null) choose(content, R.id.spinner2, subcategoria);
        return content;
    }

    void sendNewTicket(boolean withPhoto) throws Exception {
        FragmentActivity content = newTicketForm("Vias públicas", "Calçada quebrada");
        // The location button fills the address from the shadowed geocoder.
        tap(content, R.id.button_location);
        assertEquals(RUA, ((TextView) content.findViewById(R.id.endereco)).getText().toString());
        if (withPhoto) photoFromGallery(content);
        // The text differs between the two variants, so looking it up below finds the ticket this
        // run sent.
        String texto = "Calçada solta na esquina " + (withPhoto ? "com foto" : "sem foto") + ".";
        type(content, R.id.texto, texto);
        tap(content, R.id.send_button);

        assertTrue("back on the list", shown(content) instanceof TicketsFragment);
        JsonObject sent = null;
        // Reads the user's tickets from the server, where the whole send ends up. If several match
        // the text, the last match is kept.
        for (JsonElement o : JsonParser.parseString(AgendamentoTest.get(AppTests.server().url() + "/ws/ocorrencia/cidadao/1")).getAsJsonArray()) {
            if (texto.equals(o.getAsJsonObject().get("descricao").getAsString())) sent = o.getAsJsonObject();
        }
        String numero = "Solicitação #" + sent.get("id").getAsString();
        assertTrue(rows(content).contains(numero));
        // 22 is the subcategory id the server expects for the chosen subcategory; phone, address
        // and latitude must also reach the server unchanged.
        assertEquals(22, sent.get("fk_subcategoria").getAsInt());
        assertEquals("(27)99999-0001", sent.get("telefone").getAsString());
        assertEquals(RUA, sent.get("endereco").getAsString());
        // Latitude is compared with a tolerance of 1e-9 against the location the location provider
        // currently reports.
        assertEquals(FusedLocationStandIn.currentLocation().getLatitude(), sent.get("latitude").getAsDouble(), 1e-9);
        tapRow(content, numero);
        assertTrue(shown(content) instanceof DetailsTicketFragment);
        assertTrue(AppTests.texts(content).contains(texto));
        // The details show an image only when a photo was attached.
        assertEquals(withPhoto ? View.VISIBLE : View.GONE, content.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void newTicketWithAPhotoGoesOutAndShowsInTheList() throws Exception {
        sendNewTicket(true);
    }

    @Test
    public void newTicketWithoutAPhotoGoesOutAndShowsInTheList() throws Exception {
        sendNewTicket(false);
    }

    @Test
    public void newTicketAsksForCategorySubcategoryAndText() throws Exception {
        FragmentActivity content = newTicketForm(null, null);
        type(content, R.id.texto, "Lixo acumulado.");
        tap(content, R.id.send_button);
        // The checks run in order: category first, then subcategory, then text. So with text typed
        // and nothing chosen, the category message comes first.
        assertEquals("Selecione uma categoria", ShadowToast.getTextOfLatestToast());

        choose(content, R.id.spinner1, "Iluminação pública");
        tap(content, R.id.send_button);
        assertEquals("Selecione uma subcategoria", ShadowToast.getTextOfLatestToast());

        choose(content, R.id.spinner1, "Limpeza urbana"); // no subcategories
        // A category without subcategories hides the second spinner, so the subcategory check is
        // passed. Emptying the text then makes the form fail on its fields instead.
        assertEquals(View.GONE, content.findViewById(R.id.spinner2).getVisibility());
        type(content, R.id.texto, "");
        tap(content, R.id.send_button);
        assertEquals("Preencha todos os campos!", ShadowToast.getTextOfLatestToast());
        // A form that fails any of these checks stays open.
        assertTrue(shown(content) instanceof NewTicketFragment);
    }

    @Test
    public void ticketDetailsShowFollowUpsAndTakeRepliesWithAndWithoutAPhoto() throws Exception {
        FragmentActivity content = ticketsAfterLogin();
        tapRow(content, "Solicitação #801");
        assertTrue(shown(content) instanceof DetailsTicketFragment);
        List<String> texts = AppTests.texts(content);
        assertTrue(texts.toString(), texts.contains("Buraco grande em frente ao número 300."));
        String dia = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 4 * 86400000L));
        // Each follow-up shows its day, four days before the run, followed by its time.
        assertTrue(texts.toString(), texts.contains(dia + " às 08:15"));
        View staff = row(content, "A equipe de manutenção foi enviada ao local.");
        // A reply from staff carries the city's crest and a header starting with the service
        // desk's name.
        assertEquals(View.VISIBLE, staff.findViewById(R.id.brasao).getVisibility());
        assertTrue(((TextView) staff.findViewById(R.id.header_text)).getText().toString().startsWith("Central de Atendimento - "));
        assertEquals(View.VISIBLE, content.findViewById(R.id.image).getVisibility());

        tap(content, R.id.sendButton);
        // An empty reply is refused with the same message as an incomplete new ticket.
        assertEquals("Preencha todos os campos!", ShadowToast.getTextOfLatestToast());

        type(content, R.id.texto, "Ainda não consertaram.");
        tap(content, R.id.sendButton);
        // A sent reply goes back to the list, so the ticket is reopened to see it.
        assertTrue("back on the list", shown(content) instanceof TicketsFragment);
        tapRow(content, "Solicitação #801");
        // The text-only reply's row has no image.
        assertEquals(View.GONE, row(content, "Ainda não consertaram.").findViewById(R.id.image).getVisibility());

        photoFromGallery(content);
        type(content, R.id.texto, "O buraco continua lá, segue a foto.");
        tap(content, R.id.sendButton);
        tapRow(content, "Solicitação #801");
        View reply = row(content, "O buraco continua lá, segue a foto.");
        assertEquals(View.VISIBLE, reply.findViewById(R.id.image).getVisibility());
        // A reply from the person is headed with the logged-in user's name rather than the service
        // desk's.
        assertTrue(((TextView) reply.findViewById(R.id.header_text)).getText().toString().startsWith("Maria da Silva - "));
    }

    /** The e-SIC section of a user who logged in before: the list comes at once. */
    static ActivityController<ContentActivity_> ticketsScreen() {
        // Saving a login beforehand makes the section skip the login screen and show the list
        // right away.
        loggedIn(MARIA);
        Intent intent = ContentActivity_.intent(RuntimeEnvironment.getApplication())
                .screenTitle(RuntimeEnvironment.getApplication().getString(R.string.esic)).get();
        // setup() carries the activity through create, start and resume. The controller is
        // returned so that tests can drive later lifecycle steps.
        return Robolectric.buildActivity(ContentActivity_.class, intent).setup();
    }

    @Test
    public void aServerReplyWithoutItsStatusShowsTheError() throws Exception {
        FragmentActivity content = ticketsAfterLogin();
        // A map holding only an unrelated key stands for a server reply that lacks its status.
        HashMap<String, Integer> semStatus = new HashMap<>();
        semStatus.put("erro", 1);
        tapRow(content, "Solicitação #801");
        ((DetailsTicketFragment) shown(content)).finishCreate(semStatus, null);
        AppTests.settle();
        assertEquals("Ocorreu um erro ao enviar seu ticket.", ShadowToast.getTextOfLatestToast());
        content.onBackPressed();
        AppTests.settle();
        shadowOf(content).clickMenuItem(R.id.menuAdd);
        AppTests.settle();
        // The details screen already showed this text, so the toast history is cleared. Without
        // this, the check below could pass on the old toast.
        ShadowToast.reset();
        ((NewTicketFragment) shown(content)).finishCreate(semStatus, null);
        assertEquals("Ocorreu um erro ao enviar seu ticket.", ShadowToast.getTextOfLatestToast());
    }

    /** The person leaves while a request is under way, and the request then fails. */
    @Test
    public void leavingWhileARequestFailsDoesNotCrash() throws Exception {
        offline(() -> {
            // The screen is created and torn down straight away while offline, so its first
            // requests fail after the activity is gone.
            ticketsScreen().pause().stop().destroy();
            AppTests.settle();
            return null;
        });

        FragmentActivity content = ticketsScreen().get();
        AppTests.settle();
        // From here on, background requests are only collected, not run. The new-ticket screen's
        // category request therefore stays pending.
        List<Runnable> requests = AppTests.holdBackground(); // the categories are still on their way...
        try {
            shadowOf(content).clickMenuItem(R.id.menuAdd);
            // Idling just the main looper shows the new form without settling, which would also
            // run the held work.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(content) instanceof NewTicketFragment);
            content.onBackPressed(); // ...when the person goes back
        } finally {
            // The finally releases the hold even when an assertion fails, so later tests run their
            // background work normally.
            AppTests.releaseBackground();
        }
        offline(() -> {
            // The held requests are run only now, offline, so they fail after the form has already
            // been left.
            requests.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
            AppTests.settle();
            return null;
        });
        assertTrue(shown(content) instanceof TicketsFragment);
    }

    @Test
    public void aLocationAskedForBeforeLeavingComesOnReturn() throws Exception {
        FragmentActivity content = newTicketForm(null, null);
        View button = content.findViewById(R.id.button_location);
        button.performClick();
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The lookup started by the click is still under way when the screen is paused and
        // stopped; settling while stopped lets its result arrive then.
        phone.callActivityOnPause(content);
        phone.callActivityOnStop(content);
        AppTests.settle();
        phone.callActivityOnRestart(content);
        phone.callActivityOnStart(content);
        phone.callActivityOnResume(content);
        AppTests.settle();
        // After the screen comes back, the address from that lookup is shown and the button is
        // usable again.
        assertEquals(RUA, ((TextView) content.findViewById(R.id.endereco)).getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void afterARotationTheListsRowsBelongToTheNewScreen() throws Exception {
        AppTests.server();
        ActivityController<ContentActivity_> screen = ticketsScreen();
        AppTests.settle();
        // Recreating the activity, as a rotation does, builds a new activity instance that the
        // controller returns from get().
        screen.recreate();
        AppTests.settle();
        FragmentActivity content = screen.get();
        content.onBackPressed();   // the screen opened its section again on top of the kept list
        AppTests.settle();
        // A row built after the rotation must use the new activity as its context, not the one
        // that was destroyed.
        assertSame(content, row(content, "Solicitação #801").getContext());
    }
}
