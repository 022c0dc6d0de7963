/*
 * Tests the street-light report form against the server from AppTests, which also receives its
 * SMTP mail. Each test saves a user as logged in, opens the form and checks the mail that arrived,
 * the toast shown and whether the form finished. A Geocoder shadow fixes the address the form
 * fills in from the location, and every test grants the location permissions first so that path
 * runs. send is the shared path: it taps send, waits until the server's mail count grows and
 * returns the newest mail as a map with subject, to, body and attachments.
 */
package br.com.ixnorio.primespotcity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.BeforeClass;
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

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import br.com.ixnorio.primespotcity.Activities.HelpLuzActivity_;
import br.com.ixnorio.primespotcity.Activities.LoginActivity_;
import br.com.ixnorio.primespotcity.Models.Usuario;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The street-light report: the form, its photo chooser, and the mail it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpLuzTest.GeocoderAtCentro.class)
public class HelpLuzTest {

    /** The phone's geocoder: there is no geocoding provider here, so it answers this address. */
    @Implements(Geocoder.class)
    public static class GeocoderAtCentro {
        /**
         * Ignores the coordinates and maxResults and always returns the same single address, with
         * one line and the country set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(new Locale("pt", "BR"));
            address.setAddressLine(0, "Avenida Jerônimo Monteiro, 300 - Centro, Vitória - ES");
            address.setCountryName("Brasil");
            return Collections.singletonList(address);
        }
    }

    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        server = AppTests.server();
    }

    @Before
    public void locationAllowed() {
        // Granted before each test so the form can read the location and fill in the address from
        // the geocoder.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void logIn() {
        ((PrimeApplication) app).saveUsuario(new Usuario("1", "Ana Souza", "ana@exemplo.com", "segredo", "27999990000", "52998224725"), "segredo");
    }

    @Test
    public void reportFromTheMainMenuIsMailedToTheReportAddressAndTheUser() throws Exception {
        logIn();
        // tapMainMenu returns the activity that was tapped, and follow opens the screen it
        // started.
        Activity form = AppTests.follow(MenuTests.tapMainMenu(app.getString(R.string.helpluz)));
        assertEquals(HelpLuzActivity_.class, form.getClass());
        // Name, email and phone come from the saved user; the address is the geocoder's line
        // joined to its country with ", ".
        assertEquals(Arrays.asList("Ana Souza", "ana@exemplo.com", "27999990000", "Avenida Jerônimo Monteiro, 300 - Centro, Vitória - ES, Brasil"),
                Arrays.asList(text(form, R.id.nome), text(form, R.id.email), text(form, R.id.telefone), text(form, R.id.endereco)));
        ((CheckBox) form.findViewById(R.id.lampadaApagadaDeNoite)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.furtoOuVandalismo)).setChecked(true);
        ((EditText) form.findViewById(R.id.numeroPostes)).setText("4417");
        ((EditText) form.findViewById(R.id.infoAdicionais)).setText("Fios <soltos>");

        // The field text holds angle brackets, which the mail body must carry escaped as HTML
        // entities.
        Map<String, Object> mail = send(form);
        assertEquals("Help Luz Serra - Nova ocorrência", mail.get("subject"));
        assertTrue(mail.toString(), mail.get("to").toString().contains("contato@ocorrencias.example"));
        assertTrue(mail.toString(), mail.get("to").toString().contains("ana@exemplo.com"));
        String body = (String) mail.get("body");
        // Each checked box becomes a list item, in the form's order.
        assertTrue(body, body.contains("<ul><li>Lâmpada apagada à noite</li><li>Furto ou vandalismo</li></ul>"));
        assertTrue(body, body.contains("<b>Número do(s) poste(s):</b> 4417"));
        assertTrue(body, body.contains("Fios &lt;soltos&gt;"));
        // No photo was taken, so the mail carries an empty attachment list.
        assertEquals(Collections.emptyList(), mail.get("attachments"));
        assertEquals("Ocorrência enviada com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A sent report finishes the form with RESULT_OK.
        assertTrue(form.isFinishing());
    }

    @Test
    public void photoAsksThePermissionsThenTheCameraPictureIsShownAndSent() throws Exception {
        logIn();
        Activity form = AppTests.start(HelpLuzActivity_.intent(app).get());
        SimpleDraweeView foto = form.findViewById(R.id.foto);
        foto.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // The photo view asks for camera first, then storage, in one request.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Capturar imagem", options.getAdapter().getItem(0));
        assertEquals("Escolher da galeria", options.getAdapter().getItem(1));
        // The chooser lists capture first and gallery second; tapping the first must start
        // ACTION_IMAGE_CAPTURE.
        options.performItemClick(options.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 1600×1200 JPEG at quality 90 through the content resolver to the uri the form
        // gave the camera, as a camera would.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Waits until the picture view has a controller, which it gets once the form shows the
        // picture.
        BikeTest.settleUntil(() -> foto.getController() != null);

        Map<String, Object> mail = send(form);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) mail.get("attachments");
        assertEquals(1, attachments.size());
        assertTrue(attachments.toString(), attachments.get(0).get("contentType").toString().startsWith("image/jpeg"));
        // The single attachment is a JPEG with content, so the taken picture is what was sent.
        assertTrue(attachments.toString(), (Integer) attachments.get(0).get("size") > 0);
    }

    @Test
    public void missingFieldOrMailFailureGivesTheMessageAndKeepsTheForm() throws Exception {
        logIn();
        Activity form = AppTests.start(HelpLuzActivity_.intent(app).get());
        // Mail count before the failed attempts, compared at the end to prove that nothing was
        // sent.
        int mails = server.receivedMails().size();
        ((EditText) form.findViewById(R.id.nome)).setText("");
        form.findViewById(R.id.send_button).performClick();
        AppTests.settle();
        // An empty name stops the send with a toast, before the address is checked.
        assertEquals("Preencha o nome", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.nome)).setText("Ana Souza");
        ((EditText) form.findViewById(R.id.endereco)).setText("");
        form.findViewById(R.id.send_button).performClick();
        AppTests.settle();
        assertEquals("Preencha o endereço", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.endereco)).setText("Rua Sete de Setembro, 200");
        String port = System.getProperty("mail.smtp.port");
        // For one tap the mail client is pointed at another port so sending fails; the previous
        // value is put back in finally.
        System.setProperty("mail.smtp.port", "9");
        try {
            form.findViewById(R.id.send_button).performClick();
            AppTests.settle();
        } finally {
            System.setProperty("mail.smtp.port", port);
        }
        assertEquals("Ocorreu um erro ao tentar enviar a ocorrência.", ShadowToast.getTextOfLatestToast());
        // A failed send keeps the form open, with an error toast and no mail received.
        assertFalse(form.isFinishing());
        assertEquals(mails, server.receivedMails().size());
    }

    @Test
    public void withoutLoginTheFormAsksForItAndClosesWhenItIsCancelled() throws Exception {
        // No user is saved, so setup alone must start the login screen for a result.
        ActivityController<HelpLuzActivity_> controller = Robolectric.buildActivity(HelpLuzActivity_.class, HelpLuzActivity_.intent(app).get()).setup();
        Activity form = controller.get();
        ShadowActivity.IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("the login opens", login);
        assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("", text(form, R.id.nome));
        // Paused, given the cancelled result and resumed, in the order the system delivers a
        // result from another screen.
        controller.pause();
        shadowOf(form).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertTrue(form.isFinishing());
        // A cancelled login closes the form without asking for a second login.
        assertNull("no second login over the menu", shadowOf(form).getNextStartedActivityForResult());
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity activity, int id) {
        // Reads an EditText's current text; the cast fails if the id names another view type.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Taps "Enviar" and waits for the mail at the stand-in's SMTP server. */
    private static Map<String, Object> send(Activity form) throws Exception {
        // The mail count is read before the tap so a mail already received cannot be mistaken for
        // this one.
        int before = server.receivedMails().size();
        form.findViewById(R.id.send_button).performClick();
        BikeTest.settleUntil(() -> server.receivedMails().size() > before);
        // A further settle after the mail arrives lets the form handle the server's answer, with
        // its toast and finish, before the caller checks them.
        AppTests.settle();
        List<Map<String, Object>> mails = server.receivedMails();
        // The newest mail is taken as this send's mail.
        return mails.get(mails.size() - 1);
    }
}
