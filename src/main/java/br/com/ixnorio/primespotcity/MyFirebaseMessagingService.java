/*
 * Handles incoming push data. After injection it points the news client at the main web service,
 * then branches on the "tipo" value. An ALERTA is built straight from the data map and stored. A
 * NOTICIA is fetched by its id. Each branch finishes in notifica, which posts a notification that
 * opens the matching screen.
 */
package br.com.ixnorio.primespotcity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.ixnorio.primespotcity.Activities.DetailsActivity_;
import br.com.ixnorio.primespotcity.Activities.MainActivity_;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;
import br.com.ixnorio.primespotcity.Models.Vitoria.Alerta;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * Receives the pushes of the user's topic (the CPF, see PrimeApplication.saveUsuario). Data "tipo":
 * ALERTA carries a guard message (titulo, descricao, horario), which is kept for
 * MensagensGuardaActivity and opens MainActivity with it; NOTICIA carries the id of a news item,
 * whose notification texts come with the item, and opens its details.
 */
@EService
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @App
    PrimeApplication application;

    @RestService
    RestApi restApi;

    @Bean
    MyErrorHandler myErrorHandler;

    /**
     * With the error handler set, a failed getNoticia returns null instead of throwing, and the
     * null check below relies on that.
     */
    @AfterInject
    void afterInject() {
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d("Firebase", "onMessageReceived: " + data);

        // Comparing on the literal also handles a missing "tipo". Any other value posts nothing.
        if ("ALERTA".equals(data.get("tipo"))) {
            // Maps the keys of the data map onto Alerta's fields. Alerta ignores unknown keys, so
            // the extra "tipo" key does not make the conversion fail.
            Alerta alerta = new ObjectMapper().convertValue(data, Alerta.class);
            application.addMensagemGuarda(alerta);
            notifica(alerta.getTitulo(), alerta.getDescricao(), MainActivity_.intent(this).mensagensDaGuarda(alerta).get());
        } else if ("NOTICIA".equals(data.get("tipo"))) {
            // This request blocks, which is allowed because onMessageReceived runs off the main
            // thread.
            ItemNoticia noticia = restApi.getNoticia(data.get("id"));
            // A null result means the fetch failed, and then no notification is shown.
            if (noticia != null) {
                notifica(noticia.getTituloNotification(), noticia.getTextoNotification(),
                        DetailsActivity_.intent(this).item(noticia).contentType(ContentType.NOTICIAS_NOTIFICACAO).get());
            }
        }
    }

    void notifica(String titulo, String texto, Intent intent) {
        // The cast keeps the low 32 bits of the time, which may be negative. The value serves as
        // both the PendingIntent request code and the notification id, so each push gets its own
        // intent and notification. Two pushes in the same millisecond would share them, and the
        // second would replace the first.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}
