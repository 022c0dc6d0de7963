/*
 * Drives the app's Firebase messaging service with fake push messages under Robolectric and checks
 * what follows: the notification it posts, the screen a tap on it opens, the list of guard alerts,
 * and what the server records in pushRecebidos. push() starts the service with one message and
 * returns the newest notification, and text() reads a field of the dialog on top. The tests start
 * each notification's content intent to reach the screen or dialog it opens, and each test begins
 * with the server set up and the first-launch flow off.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.ixnorio.primespotcity.Activities.DetailsActivity_;
import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.MensagensGuardaActivity_;
import br.com.ixnorio.primespotcity.Models.ContentType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 job 7: pushes of the user's topic, guard alerts and news. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        AppTests.server();
        // Sets the first-launch flag to false, so the screens opened below come up without the
        // first-launch flow.
        Steps.notFirstRun();
    }

    /** The push service gets a message with these data (key, value, ...); the notification it posts. */
    static Notification push(String... data) throws Exception {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Data come in key/value pairs, so the count must be even: push("tipo", "NOTICIA", "id",
        // "7") puts tipo=NOTICIA and id=7 as extras, while a lone last key makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        // Creates the service and hands it the message as a start command (flags 0, start id 1),
        // as an incoming message would reach it.
        Robolectric.buildService(MyFirebaseMessagingService_.class, message).create().startCommand(0, 1);
        AppTests.settle();
        List<Notification> all = shadowOf((NotificationManager) Steps.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is the last one in the list; if the message posted none, get(-1)
        // throws IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    static String text(int id) {
        return ((TextView) Steps.dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void guardAlertOpensTheMenuWithItsDialogAndIsListed() throws Exception {
        // Opened before any push, the guard list shows only its empty-state text.
        Activity none = AppTests.start(MensagensGuardaActivity_.intent(Steps.app()).get());
        assertTrue(AppTests.texts(none).contains("Nenhuma mensagem da Guarda no momento."));

        Steps.loggedIn(Steps.MARIA);
        // nanoTime makes the title unique, so the contains check on pushRecebidos below matches
        // this push and not one recorded before.
        String titulo = "Alagamento " + System.nanoTime();
        Notification n = push("tipo", "ALERTA", "titulo", titulo, "descricao", "Evite a Av. Beira-Mar.", "horario", "14:30");
        assertEquals(titulo, n.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is the one wrapped in the notification's PendingIntent, that is, what a
        // tap on the notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity_.class.getName(), open.getComponent().getClassName());

        AppTests.start(open);
        assertEquals(titulo, text(R.id.text_titulo));
        assertEquals("14:30", text(R.id.text_horario));
        assertEquals("Evite a Av. Beira-Mar.", text(R.id.text_descricao));
        String recebidos = AppTests.server().data("pushRecebidos");
        // The record carries the push's type and title plus the name of the user logged in above,
        // so loggedIn has to come before the push.
        assertTrue(recebidos, recebidos.contains("\"tipo\":\"ALERTA\",\"titulo\":\"" + titulo + "\",\"usuario\":\"Maria da Silva\""));

        push("tipo", "ALERTA", "titulo", "Segundo aviso", "descricao", "Trânsito lento.", "horario", "15:00");
        Activity list = AppTests.start(MensagensGuardaActivity_.intent(Steps.app()).get());
        ListView alertas = list.findViewById(R.id.listView);
        assertEquals(2, alertas.getAdapter().getCount());
        // The second push is listed first, so position 1 holds the first alert, and clicking it
        // shows that alert's title again in the dialog.
        alertas.performItemClick(null, 1, 1);
        AppTests.settle();
        assertEquals(titulo, text(R.id.text_titulo));
    }

    @Test
    public void newsPushOpensTheNewsAndReportsIt() throws Exception {
        // The message holds only a type and an id, so the title and text checked below are not in
        // the message and are filled in for news item 101 before posting.
        Notification n = push("tipo", "NOTICIA", "id", "101");
        assertEquals("Vacinação contra a gripe", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Começa segunda-feira nas unidades de saúde.", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DetailsActivity_.class.getName(), open.getComponent().getClassName());
        // assertSame holds for an enum constant, since each constant has a single instance.
        assertSame(ContentType.NOTICIAS_NOTIFICACAO, open.getSerializableExtra("contentType"));

        AppTests.start(open);
        // After the details open, pushRecebidos holds the news push under a title other than the
        // one on the notification.
        assertTrue(AppTests.server().data("pushRecebidos").contains(
                "\"tipo\":\"NOTICIA\",\"titulo\":\"Campanha de vacinação contra a gripe começa na segunda-feira\""));
    }
}
