/*
 * Shows the taxi stands on a Google map. afterViews sets up the toolbar and the REST client, shows
 * a progress dialog and asks for the map. onMapReady configures the map and only then starts
 * loadData, so showTaxis always has a non-null map. loadData fetches on a background thread and
 * passes the result to showTaxis on the UI thread, which closes the dialog and adds the markers.
 * The two callbacks share the map and progress fields.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.VitoriaApi;
import br.com.ixnorio.primespotcity.Models.Vitoria.Taxi;
import br.com.ixnorio.primespotcity.Models.Vitoria.TaxiAttribute;
import br.com.ixnorio.primespotcity.Models.Vitoria.TaxiFeature;
import br.com.ixnorio.primespotcity.Models.Vitoria.TaxiResponse;
import br.com.ixnorio.primespotcity.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Map of the taxi stands: one marker per stand, titled with its name. The stands come from
 * VitoriaApi.getTaxis() on the same server as the bus stops.
 */
@EActivity(R.layout.activity_mapa_taxi)
public class MapaTaxiActivity extends AppCompatActivity implements OnMapReadyCallback {

    @ViewById Toolbar toolbar;

    @RestService VitoriaApi vitoriaApi;

    @Bean MyErrorHandler myErrorHandler;

    SupportMapFragment mapFragment;

    /**
     * Null until onMapReady runs.
     */
    GoogleMap map;

    /**
     * Created in afterViews and dismissed in showTaxis.
     */
    ProgressDialog progress;

    @AfterViews
    public void afterViews() {
        setSupportActionBar(toolbar);
        // The toolbar set just above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Pontos de Táxi");

        // The root URL and error handler must be set before loadData calls getTaxis.
        vitoriaApi.setRootUrl(getString(R.string.onibus_ws));
        vitoriaApi.setRestErrorHandler(myErrorHandler);

        // The dialog stays up until showTaxis runs, whether or not the load succeeds.
        progress = new ProgressDialog(this);
        progress.setMessage("Aguarde...");
        progress.show();

        setupMap();
    }

    public void setupMap() {
        FragmentManager manager = getSupportFragmentManager();
        // Reuses a map fragment already in the manager, for example one restored after a
        // recreation, and creates one only when none is found, so a restored screen does not get a
        // second map.
        mapFragment = (SupportMapFragment) manager.findFragmentById(R.id.map);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            manager.beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        // getMapAsync holds the callback until the map exists, so it does not wait on the
        // asynchronous commit above; onMapReady is called on the main thread.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Rotation is off, the compass is hidden and zoom buttons are shown.
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        // Same starting camera as the bus-stop map: the city at zoom 12.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-19.8250875, -40.267715), 12));

        // Loading starts only after the map is ready, because showTaxis adds markers to it.
        loadData();
    }

    /**
     * AndroidAnnotations runs this off the main thread, so the network call does not block the UI.
     */
    @Background
    public void loadData() {
        // A failed request gives null (the error handler swallows the exception).
        TaxiResponse response = vitoriaApi.getTaxis();
        // showTaxis is annotated @UiThread, so this call is posted to the main thread, where map
        // markers and the dialog may be touched.
        showTaxis(response);
    }

    @UiThread
    public void showTaxis(TaxiResponse response) {
        if (progress.isShowing()) {
            progress.dismiss();
        }

        // A null response or a null features list gives a toast and no markers; an empty list
        // gives neither a toast nor markers.
        if (response == null || response.features == null) {
            Toast.makeText(this, "Não foi possível carregar os pontos de táxi.", Toast.LENGTH_SHORT).show();
            return;
        }

        for (TaxiFeature feature : response.features) {
            // A stand without coordinates cannot be placed on the map.
            if (feature.attributes == null || feature.geometry == null || feature.geometry.x == null || feature.geometry.y == null) {
                continue;
            }
            TaxiAttribute a = feature.attributes;
            // Coordinates go in as geometry.x then geometry.y; Taxi.getPosition gives the marker
            // its LatLng.
            Taxi taxi = new Taxi(a.nome, a.localizacao, a.bairro, a.referencia, a.telefone, feature.geometry.x, feature.geometry.y);
            // Only the stand's name is shown in the marker; the other attributes go into Taxi but
            // not onto the map.
            map.addMarker(new MarkerOptions()
                    .position(taxi.getPosition())
                    .title(taxi.nome));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        // The up arrow simply closes the screen.
        finish();
    }
}
