/*
 * Runs the splash screen: it either sends a deep link straight to a content screen or opens the
 * main screen after a delay. On every resume it starts a connection check and roteia as background
 * tasks. roteia reads the intent's path segments as a type and an id, fetches that item and opens
 * it, or falls back to prepareToStartMainActivity. That delayed task passes shouldAskLogin to the
 * main screen based on connectionStatus. Stopping the activity cancels the pending timer.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Activities.YouTube.YouTubeFullScreenActivity;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemGabinete;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_splash)
@Fullscreen
public class SplashActivity extends AppCompatActivity {

    @ViewById
    ImageView background;

    @Bean
    MyErrorHandler myErrorHandler;

    @RestService
    RestApi restApi;

    @App
    PrimeApplication application;

    /**
     * Stays 0 until checkConnection stores its result. startMainActivity asks for login only when
     * the value is 1; the delayed start runs after the check (same serial).
     */
    volatile int connectionStatus = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @AfterViews
    void init() {
        background.setImageResource(R.drawable.bg_splash);
    }

    @Background(serial = "splash")
    void checkConnection() {
        connectionStatus = application.checkInternetPublicaStatus();
    }

    /**
     * Not part of the "splash" serial, so it may run alongside checkConnection; only the fallback
     * it schedules waits for the check.
     */
    @Background
    public void roteia() {
        Uri data = getIntent().getData();

        // A missing data URI, missing path segments or no first segment all lead to a normal
        // launch.
        if(data != null) {
            List<String> params = data.getPathSegments();
            if(params != null) {
                String tipo = null;
                String id = null;

                // For a path /evento/42, tipo becomes "evento" and id becomes "42". A one-segment
                // path leaves id null, and that null is still passed to the fetch.
                if(params.size() >= 1) {
                    tipo = params.get(0);
                }

                if(params.size() >= 2) {
                    id =params.get(1);
                }

                Log.e("routing", tipo + " -> " + id);

                if(tipo != null) {
                    // The client is configured only here, right before its first use on the
                    // deep-link path.
                    restApi.setRootUrl(getString(R.string.ws_url));
                    restApi.setRestErrorHandler(myErrorHandler);

                    ListItem item = null;
                    ContentType contentType = null;

                    // Each known type fetches its item and sets the matching content type; an
                    // unknown type leaves contentType null.
                    switch (params.get(0)) {
                        case "cidade":
                            item = restApi.getCity(id);
                            contentType = ContentType.CIDADE;
                            break;
                        case "evento":
                            item = restApi.getEvento(id);
                            contentType = ContentType.EVENTOS;
                            break;
                        case "gabinete":
                            item = restApi.getGabinete(id);
                            contentType = ContentType.GABINETE;
                            break;
                        case "local":
                            item = restApi.getLocal(id);
                            contentType = ContentType.LOCAIS;
                            break;
                        case "noticia":
                            item = restApi.getNoticia(id);
                            contentType = ContentType.NOTICIAS;
                            break;
                        case "prefeitura":
                            item = restApi.getPrefeitura(id);
                            contentType = ContentType.PREFEITURA;
                            break;
                        case "projeto":
                            item = restApi.getProjeto(id);
                            contentType = ContentType.PROJETOS;
                            break;
                        case "servico":
                            item = restApi.getServico(id);
                            contentType = ContentType.SERVICOS;
                            break;
                        case "transporte":
                            item = restApi.getTransporte(id);
                            contentType = ContentType.TRANSPORTES;
                            break;
                    }

                    if(contentType != null) {
                        if(item != null) {
                            switch (contentType) {
                                // Gabinete links play the item's video full screen instead of
                                // opening the details screen.
                                case GABINETE:
                                    Intent intent = new Intent(this, YouTubeFullScreenActivity.class);
                                    intent.putExtra("video", ((ItemGabinete) item).getVideoId());
                                    startActivity(intent);

                                    // The splash is finished once the target screen starts, so
                                    // back does not return to it.
                                    finish();
                                    break;

                                default:
                                    DetailsActivity_.intent(this).item(item).contentType(contentType).start();

                                    finish();
                            }
                        } else {
                            // A known type whose fetch returned no item shows a toast, then goes
                            // to the main screen after the usual delay.
                            makeToast("Conteúdo inexistente.");
                            prepareToStartMainActivity();
                        }

                    } else {
                        makeToast("Tipo de conteúdo desconhecido.");
                        prepareToStartMainActivity();
                    }

                } else {
                    prepareToStartMainActivity();
                }
            } else {
                prepareToStartMainActivity();
            }
        } else {
            prepareToStartMainActivity();
        }
    }

    @UiThread
    public void makeToast(String msg) {
        // roteia calls this from a background thread, and the annotation moves the toast onto the
        // UI thread.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These two start as separate background tasks on every resume. startMainActivity waits
        // for the status check, as both run in the "splash" serial.
        checkConnection();
        roteia();
    }

    @Override
    protected void onStop() {
        // Cancels the pending delayed start, interrupting it if it is running, so leaving the
        // splash does not open the main screen later; onResume schedules it again.
        BackgroundExecutor.cancelAll("splash_timer", true);
        super.onStop();
    }

    /**
     * The 2000 ms delay keeps the splash visible, the id lets onStop cancel it, and the serial
     * keeps it behind checkConnection.
     */
    @Background(delay = 2000, id = "splash_timer", serial = "splash")
    public void prepareToStartMainActivity() {
        startMainActivity();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void startMainActivity() {
        // Any other status, including 0 when no result was stored, opens the main screen without
        // asking for login.
        boolean shouldAskLogin = connectionStatus == 1;
        MainActivity_.intent(this).shouldAskLogin(shouldAskLogin).start();
        finish();
    }
}
