/*
 * Ranges beacons of one UUID with AltBeacon, tracks the nearest one and, when it changes and
 * carries the subclass's major, fetches its campaigns from a web service. afterInject binds the
 * manager and onBeaconServiceConnect starts ranging. Each scan then goes through
 * didRangeBeaconsInRegion to beaconChanged and getDataByBeacon, whose BeaconAsyncTask downloads
 * the JSON and hands the Jackson-parsed BeaconInfo to onBeaconRequestFinished. campanhaFoiVista
 * and salvarCampanhaVista keep a JSON list of seen campaigns in beaconPreferences, which
 * subclasses can check and update.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@EService
public abstract class BeaconScanService extends Service implements BeaconConsumer, RangeNotifier {

    protected static final String TAG = BeaconScanService.class.getSimpleName();
    /**
     * Injected by AndroidAnnotations; both campaign methods read it, so they must not run before
     * injection.
     */
    @Pref
    protected BeaconPreferences_ beaconPreferences;
    protected BeaconManager beaconManager;
    protected int BEACON_TIME_OUT = 20000;
    protected long lastBeaconSight = 0;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the int product fits before it is widened to
     * long.
     */
    protected long SEVERAL_TIMES_TIMEOUT = 24 * 60 * 60 * 1000;
    protected String installationKey;
    Gson gson = new Gson();
    Beacon closestBeacon = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "OnBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.e(TAG, "OnStartCommand");
        return START_STICKY;
    }

    /**
     * Runs after injection. Periods are in milliseconds: 1 s background scans, and 1 s foreground
     * scans with 5 s pauses between them. The parser is added before bind so it applies from the
     * first scan, and bind later triggers onBeaconServiceConnect.
     */
    @AfterInject
    public void afterInject() {
        beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(getApplicationInstance());
        beaconManager.setBackgroundScanPeriod(1000);
        beaconManager.setForegroundBetweenScanPeriod(5000);
        beaconManager.setForegroundScanPeriod(1000);
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.bind(this);

    }

    @Override
    public void onDestroy() {
        beaconManager.unbind(this);
        super.onDestroy();
        Log.e(TAG, "OnDestroy");
    }

    @Override
    public void onBeaconServiceConnect() {
        Log.e(TAG, "OnBeaconServiceConnect");
        beaconManager.setRangeNotifier(this);
        try {
            // Only the UUID is fixed, so every major and minor is ranged; the major filter is
            // applied later in beaconChanged. A malformed UUID or a ranging error is only printed,
            // and then no scans arrive.
            Region region = new Region("Beacon Region", Identifier.parse(getBeaconUUID()), null, null);
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected abstract String getBeaconUUID();

    protected abstract int getBeaconMajor();

    protected abstract Application getApplicationInstance();

    protected abstract String getBeaconWSUrl();

    protected abstract String getInstallationKey();

    protected abstract String getAppKey();

    protected abstract int getAppId();

    protected abstract void onBeaconRequestFinished(BeaconInfo b);

    /**
     * Picks the beacon with the smallest estimated distance (the first one wins ties) and compares
     * it with the stored one by third identifier only, so beacons sharing it under different
     * majors count as the same. Example: stored 7 and nearest now 9, so beaconChanged runs. Empty
     * scans keep the stored beacon until the timeout: last seen at 100000 ms and an empty scan at
     * 125000 ms gives 25000 > 20000, so it is cleared and the next sighting of 7 counts as a
     * change.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        Log.e(TAG, collection.size() + " beacons da região " + region.getUniqueId() + " identificados.");

        long now = System.currentTimeMillis();

        Beacon closestBeacon = null;
        for (Beacon b : collection) {
            if (closestBeacon == null || b.getDistance() < closestBeacon.getDistance())
                closestBeacon = b;
        }

        if (closestBeacon != null) {
            lastBeaconSight = now;
            if (this.closestBeacon == null) {
                beaconChanged(closestBeacon);
            } else if (!this.closestBeacon.getId3().equals(closestBeacon.getId3()))
                beaconChanged(closestBeacon);
            else {
                Log.e(TAG, "O beacon mais próximo não mudou.");
                this.closestBeacon = closestBeacon;
            }

        } else {
            if (this.closestBeacon != null) {
                if (now - lastBeaconSight > BEACON_TIME_OUT) {
                    this.closestBeacon = null;
                    Log.e(TAG, "Passou o tempo.");
                } else {
                    Log.e(TAG, "Ainda não passou o tempo.");
                }

            } else {
                Log.e(TAG, "Não havia nenhum beacon próximo e continua não havendo.");
            }

        }
    }

    /**
     * True only if a record with this campaign's id exists and is under one day old. The stored
     * JSON is parsed on each call, and indexOf calls Campanha.equals against each CampanhaVista,
     * which matches by id. Example: a record from 1000 minutes ago gives 60,000,000 ms <
     * 86,400,000, so true; exactly one day gives false. A null parse result or a missing id also
     * gives false, while malformed JSON throws from Gson.
     */
    protected boolean campanhaFoiVista(Campanha campanha) {

        Calendar hoje = Calendar.getInstance();

        ArrayList<CampanhaVista> campanhasVistas = gson.fromJson(beaconPreferences.jsonCampanhasVistas().get(), new TypeToken<ArrayList<CampanhaVista>>() {
        }.getType());

        Log.d(TAG, "campanhaFoiVista: " + beaconPreferences.jsonCampanhasVistas().get());
        if (campanhasVistas != null) {
            int indexCampanha = campanhasVistas.indexOf(campanha);
            if (indexCampanha >= 0) {
                CampanhaVista campanhaVista = campanhasVistas.get(indexCampanha);
                long tempoPassado = hoje.getTime().getTime() - campanhaVista.getDataHora().getTime();
                Log.e(TAG, "campanhaFoiVista: achou campanha tempo " + (tempoPassado / 60 / 1000));
                return tempoPassado < SEVERAL_TIMES_TIMEOUT;
            } else {
                Log.d(TAG, "campanhaFoiVista: nao achou campanha");
                return false;
            }
        } else {
            Log.d(TAG, "campanhaFoiVista: campanha null ");
            return false;
        }
    }

    /**
     * Reads, modifies and writes back the whole list. An existing record gets the current time
     * and, being removed and re-added, moves to the end; otherwise a new record with the campaign
     * id and the current time is appended. After each call, the just-seen campaign is the last
     * entry, and a null parse result starts a fresh list.
     */
    protected void salvarCampanhaVista(Campanha campanha) {

        Log.e(TAG, "salvarCampanhaVista: salvar  " + beaconPreferences.jsonCampanhasVistas().get());
        Calendar hoje = Calendar.getInstance();
        ArrayList<CampanhaVista> campanhasVistas = gson.fromJson(beaconPreferences.jsonCampanhasVistas().get(), new TypeToken<ArrayList<CampanhaVista>>() {
        }.getType());

        if (campanhasVistas != null) {
            int indexCampanha = campanhasVistas.indexOf(campanha);
            if (indexCampanha >= 0) {
                Log.e(TAG, "salvarCampanhaVista: achou campanha");
                CampanhaVista campanhaVista = campanhasVistas.get(indexCampanha);
                campanhaVista.setDataHora(hoje.getTime());
                campanhasVistas.remove(indexCampanha);
                campanhasVistas.add(campanhaVista);

            } else {
                Log.e(TAG, "salvarCampanhaVista: nao achou campanha");
                campanhasVistas.add(new CampanhaVista(campanha.getId(), hoje.getTime()));
            }
        } else {
            Log.e(TAG, "salvarCampanhaVista: campanha null");
            campanhasVistas = new ArrayList<>();
            campanhasVistas.add(new CampanhaVista(campanha.getId(), hoje.getTime()));
        }
        // The whole list is serialized again, replacing the previous string.
        beaconPreferences.jsonCampanhasVistas().put(gson.toJson(campanhasVistas));
        Log.e(TAG, "salvarCampanhaVista: salvou  " + beaconPreferences.jsonCampanhasVistas().get());
    }

    /**
     * Always stores b, even for another major, so didRangeBeaconsInRegion compares later scans
     * against it. Only a beacon whose second identifier text equals the major in decimal triggers
     * a request. Example: with major 100, beacon 100/7 gives "100".equals("100") and a request,
     * while a nearer 200/9 is stored but sends nothing.
     */
    public void beaconChanged(Beacon b) {
        closestBeacon = b;

        Log.e(TAG, "O beacon mais próximo agora é: " + closestBeacon.getId2() + "/" + closestBeacon.getId3() + " - " + closestBeacon.getDistance() + "m de distância.");
        Log.d("EVENTOS APP", "Beacon Major " + getBeaconMajor());
        if(closestBeacon.getId2().toString().equals(String.valueOf(getBeaconMajor()))){
            Log.e(TAG, "getDataByBeacon");
            getDataByBeacon(closestBeacon);
        }

    }

    /**
     * Nothing is sent while the installation key is null or empty, and the change is not retried,
     * so this beacon's content is requested only on a later change. The format arguments are, in
     * order: app id, the third identifier's text, installation key and app key.
     */
    private void getDataByBeacon(Beacon beacon) {
        String iKey = getInstallationKey();
        if (iKey != null && !iKey.isEmpty()) {
            String url = String.format(getBeaconWSUrl(), getAppId(), beacon.getId3().toString(), getInstallationKey(), getAppKey());
            Log.e(TAG, "Requisição " + url);
            new BeaconAsyncTask(this, beacon).execute(url);
        }

    }


    class BeaconAsyncTask extends AsyncTask<String, Void, String> {
        Context context;
        Beacon beacon;

        public BeaconAsyncTask(Context c, Beacon b) {
            super();
            context = c;
            beacon = b;
        }

        /**
         * Only an HTTP 200 body is returned; other statuses and any exception give null.
         */
        @Override
        protected String doInBackground(String... strings) {
            Log.e(TAG, "doinbackground = " + strings[0]);
            try {

                HttpGet httpGet = new HttpGet(strings[0]);

                HttpClient httpclient = new DefaultHttpClient();

                HttpResponse response = httpclient.execute(httpGet);

                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    return EntityUtils.toString(entity);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread, and a fresh ObjectMapper parses each body. Null bodies and
         * parse errors never reach onBeaconRequestFinished.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                Log.e(TAG, "Resultado JSON " + s);

                if (s != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    BeaconInfo b = mapper.readValue(s, BeaconInfo.class);
                    onBeaconRequestFinished(b);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
