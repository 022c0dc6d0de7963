/*
 * Drives the app's scheduling screens under Robolectric the way a person would (touches, picks
 * from list dialogs, typed fields, button taps) and checks each outcome both on screen and by
 * asking the app's HTTP server directly. The helpers build on each other. bookingForm walks from
 * the services list through the details screen to the booking form. unit, documentType and
 * pickFirstDay fill that form. get, post, bookingsOf and booked read or seed the server. Every UI
 * step ends with AppTests.settle, so background calls and the main looper finish before anything
 * is asserted. pickFirstDay leaves the picker's day count in a static field for the assertion that
 * follows it.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import br.com.ixnorio.primespotcity.Activities.Servicos.AgendamentoActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.DetalhesServicoActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.ServicosActivity_;

import static br.com.ixnorio.primespotcity.Steps.tap;
import static br.com.ixnorio.primespotcity.EsicTest.texts;
import static br.com.ixnorio.primespotcity.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scheduling of public services: booking, what follows it, my bookings and their cancelling. */
@RunWith(RobolectricTestRunner.class)
public class AgendamentoTest {

    @Before
    public void phone() throws Exception {
        // Only the first call starts the server and points the JVM at it; later calls return the
        // same instance. Bookings therefore stay on the server for later checks in the same run.
        AppTests.server();
        // a phone used with the fingers: nothing takes the focus until it is touched
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    // ------------------------------------------------------------ what a person does

    /** A finger's tap: a field not yet focused takes the focus, anything else is clicked. */
    static void touch(View view) throws Exception {
        // Real down and up events are dispatched instead of calling performClick, so the focus
        // behaviour described above applies. Both events share one timestamp and the local point
        // (1,1), which makes a zero-length tap inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Settling here lets any dialog or picker the tap opens exist before callers read
        // ShadowDialog.getLatestDialog.
        AppTests.settle();
    }

    /** Picks an item of the list dialog on top. */
    static void pick(String item) throws Exception {
        // The latest dialog must be an AlertDialog with a list, or the cast fails. Items are
        // matched by String.valueOf, so any adapter item whose toString is its label works. The
        // first match wins; if nothing matches, the AssertionError names the missing item.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row view is built fresh from the adapter, and i is passed as both position
                // and id, which the dialog's item listener receives.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppTests.settle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /**
     * Reads an offered item without choosing it. For example, item(0) gives the first free time,
     * so a test can compare it with the server's list before picking it.
     */
    static String item(int i) {
        return String.valueOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(i));
    }

    /** Taps a button of the custom dialog on top. */
    static void tapInDialog(int id) throws Exception {
        // The id must belong to the latest dialog; otherwise findViewById returns null and the
        // click fails.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTests.settle();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The texts of each row shown by a RecyclerView. */
    static List<List<String>> rows(Activity activity, int recycler) {
        // getChildCount counts only the rows laid out on screen, not every adapter item.
        RecyclerView list = activity.findViewById(recycler);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Written by pickFirstDay and read by a test right after it, so it holds only the most recent
     * picker's count.
     */
    static int selectableDays;

    /** Opens the date picker and takes its first selectable day; gives it as yyyy-MM-dd. */
    static String pickFirstDay(Activity activity) throws Exception {
        touch(activity.findViewById(R.id.data));
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("");
        // The number of days the picker offers; a test compares it with the server's
        // diasDisponiveis.
        selectableDays = picker.getSelectableDays().length;
        Calendar day = picker.getSelectableDays()[0];
        // Selects the first offered day and then presses OK, as a person would, before the form
        // reads the date.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppTests.settle();
        // Locale.US keeps the digits ASCII whatever the default locale is. The pattern matches the
        // data= parameter the server's horarios endpoint takes.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** From the main menu's scheduling item to the booking form of a service of a category. */
    static Activity bookingForm(String categoria, String servico, String descricao) throws Exception {
        Activity servicos = AppTests.start(ServicosActivity_.intent(RuntimeEnvironment.getApplication()).get());
        // Chooses the category from the list dialog the category field opens.
        touch(servicos.findViewById(R.id.categoria));
        pick(categoria);
        RecyclerView list = servicos.findViewById(R.id.recycler_servicos);
        // Clicks every row whose texts include the service name; the loop does not stop at the
        // first one. If no row matches, no activity starts and follow fails its not-null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(servico)) {
                list.getChildAt(i).performClick();
            }
        }
        Activity detalhes = AppTests.follow(servicos);
        assertEquals(DetalhesServicoActivity_.class, detalhes.getClass());
        // The details screen must show both the service name and its description before booking is
        // offered.
        assertTrue(AppTests.texts(detalhes).contains(servico));
        assertTrue(AppTests.texts(detalhes).contains(descricao));
        tap(detalhes, R.id.btnAgendar);
        Activity form = AppTests.follow(detalhes);
        assertEquals(AgendamentoActivity_.class, form.getClass());
        return form;
    }

    static void unit(Activity form, String unidade) throws Exception {
        touch(form.findViewById(R.id.local));
        pick(unidade);
    }

    static void documentType(Activity form, String tipo) throws Exception {
        touch(form.findViewById(R.id.tipo_documento));
        pick(tipo);
    }

    // ------------------------------------------------------------ the stand-in server, as a check

    static String root() throws Exception {
        // Every scheduling endpoint sits under /agendamento/ of the server's base URL.
        return AppTests.server().url() + "/agendamento/";
    }

    static String get(String path) throws Exception {
        // A path that is already a full URL is used as is; anything else is appended to root().
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : root() + path).openConnection();
        // For status 400 and above, the error body is read instead, so callers see the server's
        // refusal text rather than an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The response status is not checked here; callers verify the effect through bookingsOf.
     */
    static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(root() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static JsonArray bookingsOf(String documento) throws Exception {
        // The document is put into the query string unencoded. Tests pass it in the server's
        // stored form: a CPF typed as 390.533.447-05 is looked up as 39053344705.
        return JsonParser.parseString(get("agendamentos?documento=" + documento)).getAsJsonArray();
    }

    /** A booking made beforehand (as from another phone), at the first free day of the unit. */
    static void booked(String documento, int servico, int unidade) throws Exception {
        // Takes the first day the server's agenda lists as available for that service and unit.
        String dia = JsonParser.parseString(get("servicos/" + servico + "/unidades/" + unidade + "/agenda"))
                .getAsJsonObject().getAsJsonArray("diasDisponiveis").get(0).getAsString();
        // Sends a booking with an e-mail and no desired time, straight to the server without using
        // the app.
        post("agendamentos", "{\"data\":\"" + dia + "\",\"nome\":\"Ana Souza\",\"documento\":\"" + documento
                + "\",\"tipoDocumento\":1,\"email\":\"ana@exemplo.com.br\",\"servico_id\":" + servico + ",\"unidade_id\":" + unidade + "}");
        // Exactly one booking must then exist, so the document must have had none before.
        assertEquals(1, bookingsOf(documento).size());
    }

    // ------------------------------------------------------------ booking

    @Test
    public void bookAtTheTimePickedFromTheFreeTimesAndAddToTheCalendar() throws Exception {
        Activity form = bookingForm("Documentos", "Emissão de carteira de identidade", "Primeira e segunda via do RG.");
        // The free times of the chosen unit are offered in a list, and it asks for a phone.
        unit(form, "Faça Fácil"); // manual time, phone required
        assertEquals("Central de serviços públicos na Avenida Vitória.", ((TextView) form.findViewById(R.id.sobre_unidade)).getText().toString());
        String dia = pickFirstDay(form);
        // The picker must offer exactly as many days as the server lists for that service and
        // unit.
        assertEquals(JsonParser.parseString(get("servicos/10/unidades/1/agenda")).getAsJsonObject().get("diasDisponiveis").getAsJsonArray().size(),
                selectableDays);
        touch(form.findViewById(R.id.hora));
        String hora = item(0);
        // The first offered time must be among the server's free times for the chosen day.
        assertTrue(get("servicos/10/unidades/1/horarios?data=" + dia).contains(hora));
        pick(hora);
        documentType(form, "CPF");
        type(form, R.id.nome, "Carlos Lima");
        type(form, R.id.documento, "390.533.447-05");
        type(form, R.id.telefone, "27988887777");
        tap(form, R.id.btn_agendar);

        // Turns the picked yyyy-MM-dd day into the dd/MM/yyyy form the confirmation text uses.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(dia));
        assertTrue(dialogText(R.id.descricao), dialogText(R.id.descricao).startsWith(
                "Seu atendimento para Emissão de carteira de identidade está agendado para dia " + data + " às " + hora));
        // After booking, the server no longer offers that time on that day.
        assertFalse("the time is no longer free", get("servicos/10/unidades/1/horarios?data=" + dia).contains(hora));
        // The booking is stored under the CPF's digits only.
        assertEquals(1, bookingsOf("39053344705").size());

        // Accepting the calendar offer starts an ACTION_INSERT intent. Its begin time is the
        // picked day and time, parsed in the default time zone.
        tapInDialog(R.id.btn_sim);
        Intent calendar = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Emissão de carteira de identidade", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Faça Fácil", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dia + " " + hora).getTime(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void bookAtTheTimeTheServerChoosesAndSaveTheReceipt() throws Exception {
        // At this unit the server chooses the time, and the unit asks for an e-mail.
        Activity form = bookingForm("Documentos", "Alvará de funcionamento", "Atendimento para pedido de alvará.");
        unit(form, "Prefeitura - Atendimento ao Cidadão"); // automatic time, e-mail required
        String dia = pickFirstDay(form);
        // With the time chosen by the server, the time field is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.hora).getVisibility());
        documentType(form, "RG");
        type(form, R.id.nome, "Beatriz Rocha");
        type(form, R.id.documento, "MG-12.345.678");
        type(form, R.id.email, "beatriz@exemplo.com.br");
        tap(form, R.id.btn_agendar);

        String data = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(dia));
        assertEquals("Confirmar o agendamento para " + data + " às 09:00?", dialogText(R.id.descricao));
        assertEquals(0, bookingsOf("MG-12.345.678").size());
        tapInDialog(R.id.btn_agendar);
        JsonArray booked = bookingsOf("MG-12.345.678");
        assertEquals(1, booked.size());
        // The server keeps the start time with seconds, and the receipt's file name below uses
        // that form.
        assertEquals("09:00:00", booked.get(0).getAsJsonObject().get("hora_inicio").getAsString());

        tapInDialog(R.id.btn_salvar_comprovante);
        assertEquals("Seu comprovante de agendamento foi salvo em imagens", ShadowToast.getTextOfLatestToast());
        // The receipt is written under the external storage directory, named from the day and the
        // start time with seconds.
        File receipt = new File(Environment.getExternalStorageDirectory(), "Aracruz/agendamento-" + dia + "-09:00:00.jpg");
        assertTrue(receipt.toString(), receipt.isFile());
        assertNotNull(BitmapFactory.decodeFile(receipt.getPath()));
        // Reads the form's private layoutToImage field, then that object's layout field, to check
        // that the drawn view shows the booked date.
        View drawn = ReflectionHelpers.getField(ReflectionHelpers.getField(form, "layoutToImage"), "layout");
        assertEquals(data, ((TextView) drawn.findViewById(R.id.data)).getText().toString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void bookingFormAsksForEachFieldAndTellsWhenTheServerRefuses() throws Exception {
        Activity form = bookingForm("Documentos", "Emissão de carteira de identidade", "Primeira e segunda via do RG.");
        // Each tap with the form incomplete raises one toast, in a fixed order: unit, name,
        // document type, document, date, phone, time. The lines below fill one field at a time to
        // walk through that order.
        tap(form, R.id.btn_agendar);
        assertEquals("Escolha uma Unidade de Atendimento", ShadowToast.getTextOfLatestToast());
        unit(form, "Faça Fácil");
        tap(form, R.id.btn_agendar);
        assertEquals("Preencha o nome", ShadowToast.getTextOfLatestToast());
        type(form, R.id.nome, "João Pereira");
        tap(form, R.id.btn_agendar);
        assertEquals("Escolha um tipo de documento a ser utilizado", ShadowToast.getTextOfLatestToast());
        documentType(form, "CPF");
        tap(form, R.id.btn_agendar);
        // With CPF chosen and the document still empty, the document check fails.
        assertEquals("Documento inválido", ShadowToast.getTextOfLatestToast());
        type(form, R.id.documento, "111.444.777-35");
        tap(form, R.id.btn_agendar);
        assertEquals("Escolha uma data", ShadowToast.getTextOfLatestToast());
        String dia = pickFirstDay(form);
        tap(form, R.id.btn_agendar);
        assertEquals("Preencha o telefone", ShadowToast.getTextOfLatestToast());
        type(form, R.id.telefone, "27988880002");
        tap(form, R.id.btn_agendar);
        assertEquals("Escolha um horário", ShadowToast.getTextOfLatestToast());
        touch(form.findViewById(R.id.hora));
        String taken = item(0);
        pick(taken);
        // Another document books the time this form has just picked, directly on the server, so
        // the form's booking attempt is refused.
        post("agendamentos", "{\"data\":\"" + dia + "\",\"nome\":\"Ana Souza\",\"documento\":\"023.927.340-00\",\"tipoDocumento\":1,"
                + "\"telefone\":\"27911112222\",\"hora_desejada\":\"" + taken + "\",\"servico_id\":10,\"unidade_id\":1}");
        tap(form, R.id.btn_agendar); // someone else took that time meanwhile
        // The refusal appears in a plain AlertDialog, whose text lives in android.R.id.message.
        assertEquals("Não foi possível agendar seu horário no momento. Tente novamente mais tarde.",
                dialogText(android.R.id.message));
        // The error dialog is closed before the time list is opened again.
        ShadowDialog.getLatestDialog().dismiss();
        touch(form.findViewById(R.id.hora));
        // Picks the second offered time rather than the one just taken.
        pick(item(1));
        tap(form, R.id.btn_agendar);
        // Declining the calendar offer still finishes the form, and the booking stays.
        tapInDialog(R.id.btn_nao); // booked; the person closes
        assertTrue(form.isFinishing());
        assertEquals(1, bookingsOf("11144477735").size());

        // the server's rule: one booking of a service per document (Maria already has Cadastro Único)
        form = bookingForm("Assistência social", "Cadastro Único", "Inclusão e atualização no Cadastro Único.");
        unit(form, "CRAS Maruípe");
        pickFirstDay(form);
        documentType(form, "CPF");
        type(form, R.id.nome, "Maria da Silva");
        type(form, R.id.documento, "529.982.247-25");
        tap(form, R.id.btn_agendar);
        assertTrue(dialogText(R.id.descricao), dialogText(R.id.descricao).startsWith("Já existe um agendamento de Cadastro Único"));
        tapInDialog(R.id.btn_voltar);
        // The refusal leaves the one existing booking untouched.
        assertEquals(1, bookingsOf("52998224725").size());
    }

    // ------------------------------------------------------------ my bookings

    static Activity myBookings(String tipo, String documento) throws Exception {
        Activity servicos = AppTests.start(ServicosActivity_.intent(RuntimeEnvironment.getApplication()).get());
        ((TabLayout) servicos.findViewById(R.id.tab)).getTabAt(1).select();
        AppTests.settle();
        // Passing null skips choosing the type, so the missing-type toast can be tested.
        if (tipo != null) {
            touch(servicos.findViewById(R.id.tipo_documento));
            pick(tipo);
        }
        type(servicos, R.id.documento, documento);
        tap(servicos, R.id.btn_consultar);
        return servicos;
    }

    @Test
    public void myBookingsShowServiceDateTimeAndUnit() throws Exception {
        Activity servicos = myBookings("CPF", "529.982.247-25");
        // The booking in the server's data is expected 7 × 86,400,000 ms from now, formatted in
        // the default time zone.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L));
        List<List<String>> rows = rows(servicos, R.id.recycler_agendamentos);
        assertEquals(1, rows.size());
        // Each row shows, in order, the service, the date, the time and the unit.
        assertEquals(java.util.Arrays.asList("Cadastro Único", data, "09:00", "CRAS Maruípe"), rows.get(0));
    }

    @Test
    public void myBookingsAskForTypeAndDocumentAndTellWhenThereAreNone() throws Exception {
        Activity servicos = myBookings(null, "529.982.247-25");
        // Checking without a type fails first. Then an empty document fails. A document with no
        // bookings shows the empty-list view.
        assertEquals("Escolha um tipo de documento", ShadowToast.getTextOfLatestToast());
        touch(servicos.findViewById(R.id.tipo_documento));
        pick("RG");
        type(servicos, R.id.documento, "");
        tap(servicos, R.id.btn_consultar);
        assertEquals("Informe seu documento", ShadowToast.getTextOfLatestToast());
        type(servicos, R.id.documento, "SP-99.999.999");
        tap(servicos, R.id.btn_consultar);
        assertEquals(View.VISIBLE, servicos.findViewById(R.id.sem_agendamentos).getVisibility());
    }

    @Test
    public void cancelABookingFromTheList() throws Exception {
        // Seeds a booking directly on the server, so the lookup has exactly one row to cancel.
        booked("71428793860", 11, 2);
        Activity servicos = myBookings("CPF", "714.287.938-60");
        RecyclerView list = servicos.findViewById(R.id.recycler_agendamentos);
        // The cancel control of the first row asks for confirmation, naming the service.
        list.getChildAt(0).findViewById(R.id.cancelar).performClick();
        AppTests.settle();
        assertEquals("Deseja cancelar o agendamento de Alvará de funcionamento?", dialogText(R.id.descricao));
        tapInDialog(R.id.btn_confirmar);
        // After confirming, the row is gone from the list and the booking is gone from the server.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, bookingsOf("71428793860").size());
    }

    @Test
    public void aBookingOfTheListGoesToTheCalendarAndItsReceiptIsSaved() throws Exception {
        booked("86288366757", 10, 2);
        Activity servicos = myBookings("CPF", "862.883.667-57");
        RecyclerView list = servicos.findViewById(R.id.recycler_agendamentos);
        // Tapping the row opens the booking's details dialog, with the calendar and receipt
        // actions.
        list.getChildAt(0).findViewById(R.id.click).performClick();
        AppTests.settle();
        assertTrue(dialogText(R.id.descricao).startsWith("Seu atendimento para Emissão de carteira de identidade"));
        tapInDialog(R.id.btn_sim);
        Intent calendar = shadowOf(servicos).getNextStartedActivity();
        assertEquals("Emissão de carteira de identidade", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Prefeitura - Atendimento ao Cidadão", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // The dialog is opened again to save the receipt. Saving shows a toast and closes that
        // dialog.
        list.getChildAt(0).findViewById(R.id.click).performClick();
        AppTests.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapInDialog(R.id.btn_salvar_comprovante);
        assertEquals("Seu comprovante de agendamento foi salvo em imagens", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The file name uses the day the server stored and the 09:00:00 start time.
        String dia = bookingsOf("86288366757").get(0).getAsJsonObject().get("data").getAsString();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Aracruz/agendamento-" + dia + "-09:00:00.jpg").isFile());
    }
}
