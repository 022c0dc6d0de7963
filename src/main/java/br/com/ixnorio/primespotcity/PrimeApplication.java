/*
 * Application object that starts the app's shared services and holds state other components reach
 * through getInstance(). On start it sets up analytics when a tracker id is configured, fonts,
 * image loading, crash reporting, a connectivity receiver and, when enabled, the beacon service,
 * and it registers the device with the beacon API once. It keeps the logged-in user cached in
 * memory and stored as JSON in preferences. It also computes the public-internet hotspot status (0
 * unreachable, 1 reachable but not logged in, 2 logged in), which WifiChangeReceiver compares with
 * lastStatus. One REST client serves two servers by switching its root URL, so each hotspot call
 * must put the web-service URL back afterwards.
 */
package br.com.ixnorio.primespotcity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import br.com.ixnorio.primelanlib.BeaconNew.BeaconApi;
import br.com.ixnorio.primelanlib.BeaconNew.Device;
import br.com.ixnorio.primelanlib.BeaconNew.DeviceWrapper;
import br.com.ixnorio.primelanlib.BeaconNew.RequestBeaconDevice;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.Models.Vitoria.Alerta;
import br.com.ixnorio.primespotcity.Utils.Utils;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@EApplication
public class PrimeApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    static PrimeApplication singleton;

    /**
     * Both stay null when no tracker id is configured, so callers must check before use.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Result of the latest hotspot check: 0, 1 or 2, as set in checkInternetPublicaStatus.
     */
    int connectionStatus = 0;
    /**
     * Status from the previous Wi-Fi check; WifiChangeReceiver reads it so that it notifies only
     * on a change, and then overwrites it.
     */
    int lastStatus = 0;

    /**
     * In-memory copy of the stored user; null means either logged out or not yet loaded, and
     * getUsuario falls back to preferences in both cases.
     */
    Usuario usuario;

    @RestService BeaconApi beaconApi;
    @Pref MySharedPreferences_ preferences;
    @Bean MyErrorHandler myErrorHandler;
    @RestService RestApi restApi;
    /** Status checks and logout switch the root URL of the one restApi: they take turns. */
    private final Object rootUrlLock = new Object();

    /**
     * Default root URL for restApi; every hotspot call must end by calling this again.
     */
    void setWSUrl() {
        restApi.setRootUrl(getString(R.string.ws_url));
    }

    void setLoginHotspotUrl() {
        restApi.setRootUrl(Constants.INTERNET_PUBLICA_URL);
    }

    /**
     * Runs once the injected fields are set, so restApi starts on the web-service URL and both
     * REST clients report errors through the shared handler.
     */
    @AfterInject
    void afterInject() {
        setWSUrl();
        restApi.setRestErrorHandler(myErrorHandler);
        beaconApi.setRestErrorHandler(myErrorHandler);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Loads the secondary dex files before onCreate, so classes outside the main dex can be
        // used from startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;

        // Analytics is set up only when the tracker id resource is non-empty; the dispatch period
        // is in seconds, so hits are sent in batches up to 30 minutes apart.
        if(getString(R.string.analytics_tracker) != null && !getString(R.string.analytics_tracker).isEmpty()) {
            analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);
            analytics.enableAutoActivityReports(this);

            tracker = analytics.newTracker(getString(R.string.analytics_tracker));
            tracker.enableExceptionReporting(false);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/AzoSans-Light.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Registration is skipped once any key exists; if the call returns no device nothing is
        // stored, and the next start tries again.
        if(!preferences.beaconInstallationKey().exists()){
            addDeviceBeacon();
        }

        if(getResources().getBoolean(R.bool.beacon)) {
            Utils.startBeaconService(this);
        }

        Fresco.initialize(this);

        // Connectivity changes reach only a receiver registered at run time (Android 7 and later).
        registerReceiver(new WifiChangeReceiver_(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        // Loads the stored user into the cache; a stored user without a CPF is logged out here,
        // which also deletes the stored JSON.
        usuario = getUsuario();
        if(usuario != null && (usuario.getCpf() == null || usuario.getCpf().isEmpty())) {
            Log.d("PrimeApp", "onCreate: usuario logado mas sem cpf");
            logout();
        }
    }

    /**
     * Runs on a background thread because the REST call blocks.
     */
    @Background
    public void addDeviceBeacon(){
        RequestBeaconDevice requestBeaconDevice = new RequestBeaconDevice();
        DeviceWrapper deviceWrapper = beaconApi.addDevice(requestBeaconDevice);
        if(deviceWrapper != null) {
            Device device = deviceWrapper.getDevice();
            String installationKey = device.getInstallationKey();
            Log.d("PrmeApplication", "Beacon Installation Key: " + installationKey);
            preferences.beaconInstallationKey().put(installationKey);
            Log.d("PrimeApplication", "Exists installation key " + preferences.beaconInstallationKey().exists());
        }
    }

    public static PrimeApplication getInstance() {
        return singleton;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    // CONTA DE USUARIO //
    public void saveUsuario(Usuario usuario, String plainPassword) {
        // The plain password is set on the user before serialization, so it is stored with the
        // user, and checkInternetPublicaStatus later sends it to the hotspot login.
        usuario.setSenha(plainPassword);

        // The push topic is named by the CPF, and logout unsubscribes from that same topic, so the
        // CPF must stay the same while logged in.
        if(usuario.getCpf() != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(usuario.getCpf());
        }

        Gson gson = new Gson();
        String json = gson.toJson(usuario);
        Log.d("PrimeApp", "saveUsuario");
        preferences.jsonUsuario().put(json);
        // The cache is updated after the write, so getUsuario returns this object without parsing
        // again.
        this.usuario = usuario;
    }

    /**
     * Returns the cached user when there is one; otherwise it parses the stored JSON on every call
     * without caching the result.
     */
    public Usuario getUsuario() {
        if(usuario != null) {
            return usuario;
        }
        else {
            Gson gson = new Gson();
            return gson.fromJson(preferences.jsonUsuario().get(), Usuario.class);
        }
    }

    /**
     * Runs off the main thread because it ends with a network call.
     */
    @Background
    public void logout() {
        Log.d("PrimeApp", "logout: ");
        if(usuario != null && usuario.getCpf() != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(usuario.getCpf());
        }
        // Local state is cleared before the network call, so the user already counts as logged out
        // while the hotspot logout is still running.
        preferences.jsonUsuario().remove();
        usuario = null;

        // The hotspot URL is set for just the one logout call, and the web-service URL comes back
        // inside the same lock.
        synchronized (rootUrlLock) {
            setLoginHotspotUrl();
            restApi.logoutFromInternetPublica();
            setWSUrl();
        }
    }

    /**
     * Calls getUsuario twice, once for the log and once for the result; with no cached user, each
     * call parses preferences again.
     */
    public boolean isLoggedIn() {
        Log.d("Conta", "isLoggedIn: " + getUsuario());
        return getUsuario() != null;
    }
    // FIM CONTA DE USUÁRIO //

    public int checkInternetPublicaStatus () {
        // Makes blocking network calls, so it must run off the main thread; WifiChangeReceiver
        // calls it from a background task.
        synchronized (rootUrlLock) {
            Log.d("PRIMESPOT_APP", "checkInternetPublicaStatus");
            setLoginHotspotUrl();
            // If the hotspot login page can't be reached, the status is 0 and no login call is
            // made.
            if(IxnorioUtils.isConnectedToServer(this, Constants.INTERNET_PUBLICA_URL + "/login")) {
                String usuario = "";
                String senha = "";
                // With no one logged in, empty email and password are sent.
                if(isLoggedIn()) {
                    Usuario user = getUsuario();
                    usuario = user.getEmail();
                    senha = user.getSenha();
                }
                Log.d("SPOT_APP", "usuario: " + usuario);
                String response = restApi.validateLogin(usuario, senha);
                // Example: a response containing "status":true gives 2, any other non-empty
                // response gives 1, and a null or empty one gives 0; the match is literal, so
                // "status": true with a space gives 1.
                if(response != null && !response.isEmpty()) {
                    boolean isLogged = response.contains("\"status\":true");
                    connectionStatus = isLogged? 2 : 1;
                    Log.e("islogged", " " + isLogged);
                } else connectionStatus = 0;
            } else connectionStatus = 0;

            Log.d("SPOT_APP", "checkInternetPublicaStatus: status " + connectionStatus);

            // Restores the web-service URL before the lock is released, on both the connected and
            // unreachable paths.
            setWSUrl();

            return connectionStatus;
        }
    }

    // MENSAGENS DA GUARDA RECEBIDAS, A MAIS NOVA PRIMEIRO //
    public synchronized ArrayList<Alerta> getMensagensGuarda() {
        // Kept in the default preferences file, not in MySharedPreferences; an absent key parses
        // as an empty list.
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("mensagensDaGuarda", "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<Alerta>>() {}.getType());
    }

    /**
     * Synchronized together with the getter, so two threads that both read, insert and write can't
     * drop a message. Example: stored [A], adding B gives [B, A], newest first.
     */
    public synchronized void addMensagemGuarda(Alerta alerta) {
        ArrayList<Alerta> mensagens = getMensagensGuarda();
        mensagens.add(0, alerta);
        // apply() writes to disk asynchronously, but a later read in this process already sees the
        // new list.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("mensagensDaGuarda", new Gson().toJson(mensagens)).apply();
    }

    /**
     * Raw JSON text that callers parse; an empty array when nothing is stored.
     */
    public String getPontosOnibus() {
        return preferences.pontosOnibus().get();
    }

    public void setPontosOnibus(String json) {
        preferences.pontosOnibus().put(json);
    }

    public String getPontosFavoritos() { return preferences.pontosFavoritos().get(); }

    public void setPontosFavoritos(String json) { preferences.pontosFavoritos().put(json); }
}
