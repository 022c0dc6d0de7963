package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Callable;

import br.com.ixnorio.primespotcity.Models.Usuario;

import static org.robolectric.Shadows.shadowOf;

/** What a person does on the screens of the start, menu, Wi-Fi, push and account tests. */
final class Steps {

    static final Usuario MARIA = new Usuario("1", "Maria da Silva", "maria.silva@exemplo.com.br", "senha123",
            "(27)99999-0001", "529.982.247-25");

    private Steps() {
    }

    static PrimeApplication app() {
        return (PrimeApplication) RuntimeEnvironment.getApplication();
    }

    /** The app was opened before: no location prompt or tutorial. */
    static void notFirstRun() {
        new MySharedPreferences_(app()).firstLaunch().put(false);
    }

    /** The user logged in before (as LoginActivity leaves it). */
    static void loggedIn(Usuario usuario) {
        app().saveUsuario(usuario, usuario.getSenha());
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field); // Robolectric keeps the activity's focus apart
        field.setText(text);
    }

    static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppTests.settle();
    }

    /**
     * Picks the item as a tap in the drop-down does: the listener hears it once, at layout
     * (Robolectric's setSelection(int) also calls it at once, so it would hear it twice).
     */
    static void choose(Activity activity, int spinner, String item) throws Exception {
        Spinner s = activity.findViewById(spinner);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(s.getAdapter().getItem(i)))) {
                s.setSelection(i, false);
                AppTests.settle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogTitle() {
        return shadowOf((android.app.AlertDialog) dialog()).getTitle().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on top. */
    static void answer(int which) throws Exception {
        Dialog d = dialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        AppTests.settle();
    }

    static void yes() throws Exception {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity that activity started, not started. */
    static Intent next(Activity activity) throws Exception {
        AppTests.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last activity of that type that was started (others started since are passed over). */
    static Intent next(Activity activity, Class<? extends Activity> type) throws Exception {
        Intent i;
        do {
            i = next(activity);
        } while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName())));
        return i;
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    static void giveResult(Activity caller, Activity finished) throws Exception {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppTests.settle();
    }

    /** Away from the network: the stand-in (and the hotspot) cannot be reached while it runs. */
    static void offline(Callable<Void> steps) throws Exception {
        String nonProxy = System.getProperty("http.nonProxyHosts");
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyPort", "1");
        try {
            steps.call();
        } finally {
            System.setProperty("http.nonProxyHosts", nonProxy);
            System.setProperty("http.proxyPort", port);
        }
    }

    /** A valid CPF that no one has used yet. */
    static String newCpf() {
        StringBuilder n = new StringBuilder(String.format("%09d", new Random().nextInt(1_000_000_000)));
        for (int len = 9; len < 11; len++) {
            int sum = 0;
            for (int i = 0; i < len; i++) {
                sum += (n.charAt(i) - '0') * (len + 1 - i);
            }
            n.append((sum * 10) % 11 % 10);
        }
        return n.substring(0, 3) + "." + n.substring(3, 6) + "." + n.substring(6, 9) + "-" + n.substring(9);
    }

    static String newEmail() {
        return "pessoa" + System.nanoTime() + "@exemplo.com.br";
    }

    /** A POST of form fields (name, value, ...) to the stand-in; its reply. */
    static String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppTests.server().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A citizen registered on the stand-in just now, as the app stores it after a login. */
    static Usuario newCitizen() throws Exception {
        String email = newEmail();
        String cpf = newCpf();
        String reply = post("/ws/cidadao", "nome", "Ana Teste", "email", email, "senha", "segredo1",
                "telefone", "(27)98765-4321", "cpf", cpf);
        String id = new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("id").getAsString();
        return new Usuario(id, "Ana Teste", email, "segredo1", "(27)98765-4321", cpf);
    }
}
