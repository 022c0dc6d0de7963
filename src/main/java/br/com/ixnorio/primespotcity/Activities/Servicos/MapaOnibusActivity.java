/*
 * Shows bus stops as clustered markers on a Google Map, with a text search, a detail panel for the
 * selected stop and a favorites list. Setup runs as a chain. afterViews configures the REST client
 * and builds a location client when Play Services is present. Each onResume connects that client,
 * and its first connection loads the map fragment. onMapReady installs the clusterer, asks for one
 * location fix, shows cached stops and then refreshes them from the server in the background. The
 * stop list (pontos), the favorites (favoritos) and the selected stop (itemAtual) are shared by
 * the renderer, the panel and reloadMarker, which together pick each marker's icon. Both the stop
 * list and the favorites are kept as JSON strings in the application object.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyAuthInterceptor;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.OnibusApi;
import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_vitoria_onibus_mapa)
@OptionsMenu(R.menu.menu_pontos_onibus)
public class MapaOnibusActivity
        extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        LocationListener,
        SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener {

    @ViewById Toolbar toolbar;

    /**
     * Injected from the options menu, so it only has a value after the menu is inflated; this is
     * why setupSearch is called from onCreateOptionsMenu and not from afterViews.
     */
    @OptionsMenuItem(R.id.busca) MenuItem busca;


    //Search
    SearchView mSearchView;

    //Consts utilizadas nas funcoes locais
    private static final int COD_REQUEST_LOCALIZACAO = 887;

    //Resolucao de erros do client de playservices
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Used both by startResolutionForResult and by the ErrorDialogFragment, so both kinds of
     * result land in the same case of onActivityResult.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * True while a resolution activity or an error dialog is pending. It stops onConnectionFailed
     * from launching a second resolution and stops onResume from reconnecting in the meantime;
     * onActivityResult and onDialogDismissed set it back to false.
     */
    private boolean mResolvingError = false;
    /**
     * Request code given to the availability dialog that isGooglePlayServicesAvailable shows when
     * asked to.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1200;

    //Variaveis do mapa
    SupportMapFragment mapFragment;

    //Controle do clusterer do mapa
    ClusterManager<PontoOnibus> mClusterManager;
    /**
     * Kept as a field so reloadMarker and addRemFav can look up the live marker of a single stop
     * through getMarker.
     */
    CustomRenderer<PontoOnibus> mClusterRenderer;

    //Lista de pontos para montar o clusterer
    ArrayList<PontoOnibus> pontos, pontosFiltrados;
    /**
     * Membership is tested with contains and indexOf, so favorite detection depends on how
     * PontoOnibus defines equality, not on object identity.
     */
    ArrayList<PontoOnibus> favoritos;

    /**
     * Four icons covering every combination of favorite or not and selected or not; they are
     * created in onMapReady and are null before it.
     */
    BitmapDescriptor busMarker, busSelectedMarker, favMarker, favSelectedMarker;
    /**
     * Each row pairs a stop number with its stop, in the same order as pontosFiltrados; it is
     * rebuilt on every search.
     */
    MatrixCursor cursorPontos;

    /**
     * Shown in afterViews and dismissed either as soon as cached stops are displayed or when the
     * server fetch ends.
     */
    ProgressDialog progress;

    @SystemService LocationManager locationManager;
    /**
     * Detail panel: showInfoWindow makes it visible and closeInfoWindow hides it with GONE, so it
     * takes no layout space while closed.
     */
    @ViewById View infoWindow;
    @ViewById TextView ponto, endereco, bairro, referencia, favLabel;

    @ViewById ImageView favImage, icFav;
    //objeto do clusterer que é exibido na infoWindow
    PontoOnibus itemAtual;
    /**
     * Holds the persisted JSON strings for the cached stops and the favorites, read and written
     * through its getters and setters.
     */
    PrimeApplication application;

    /**
     * Added as an interceptor to the RestTemplate that loadData builds.
     */
    @Bean MyAuthInterceptor authInterceptor;
    /**
     * Installed on restApi in afterViews, so request errors reach this handler rather than being
     * thrown at the caller.
     */
    @Bean MyErrorHandler myErrorHandler;

    /**
     * Stays null when Play Services is unavailable, which is why every use below checks it for
     * null before calling it.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    Gson gson;

    /**
     * Null until onMapReady; onConnected uses that to run setupMap only on the first connection
     * and not after every resume.
     */
    GoogleMap map;

    /**
     * Generated REST client whose root URL comes from a string resource; getPontos blocks, so it
     * is only called from the background method loadData.
     */
    @RestService OnibusApi restApi;

    /**
     * Runs once the views are injected and sets up the toolbar, the progress dialog, the REST
     * client and, when possible, the location client.
     */
    @AfterViews
    public void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Pontos de Ônibus");
        application = (PrimeApplication) getApplication();
        gson = new Gson();

        // Starts with the panel hidden and no stop selected; reloadMarker does nothing here
        // because the renderer does not exist yet.
        closeInfoWindow();
        progress = new ProgressDialog(this);
        progress.setMessage("Aguarde...");
        progress.show();
        // An empty list lets realizaBusca and reloadMarker loop safely before any stops have
        // loaded.
        pontos = new ArrayList<>();

        restApi.setRootUrl(getString(R.string.onibus_ws));
        restApi.setRestErrorHandler(myErrorHandler);

        // Passing false means no dialog appears here. If Play Services is missing, no client is
        // built, so onConnected never fires and the map is never set up.
        if(isGooglePlayServicesAvailable(false)) {
            createLocationRequest();
            buildGoogleApiClient();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The super call inflates the menu declared by @OptionsMenu, which fills busca before
        // setupSearch reads its action view.
        boolean val = super.onCreateOptionsMenu(menu);
        setupSearch();
        return val;
    }

    /**
     * Routes query changes and suggestion taps from the toolbar search view back to this activity.
     */
    public void setupSearch() {
        mSearchView = (SearchView) MenuItemCompat.getActionView(busca);
        mSearchView.setOnSuggestionListener(this);
        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * Case-insensitive substring search over stop number, district, address and reference; null
     * text fields are skipped, but the stop number is always tested. For example, "CENTRO" becomes
     * "centro" and matches any stop whose address contains "Rua do Centro".
     */
    public void realizaBusca(String query) {
        String s = query.toLowerCase();

        // Rebuilt on every call, so each search starts from an empty result instead of adding to
        // the last one.
        pontosFiltrados = new ArrayList<>();
        // CursorAdapter needs a column named "_id"; the stop number fills it, and the stop object
        // itself goes in the second column.
        String[] columns = new String[] {"_id", "ponto" };
        cursorPontos = new MatrixCursor(columns);

        for(PontoOnibus ponto : pontos){
            if(ponto.numeroPonto.toLowerCase().contains(s) || (ponto.bairro != null && ponto.bairro.toLowerCase().contains(s)) || (ponto.endereco != null && ponto.endereco.toLowerCase().contains(s)) || (ponto.referencia != null && ponto.referencia.toLowerCase().contains(s))){
                pontosFiltrados.add(ponto);
                // The row index and the list index stay equal because both lists grow together
                // here; bindView and onSuggestionClick depend on that.
                cursorPontos.addRow(new Object[] {ponto.numeroPonto, ponto});
            }
        }

        // A new adapter is attached on every search, so the suggestions always reflect the latest
        // cursor.
        mSearchView.setSuggestionsAdapter(new CursorAdapter(this, cursorPontos) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return getLayoutInflater().inflate(R.layout.vitoria_ponto_busca_row, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The row's stop is taken from pontosFiltrados at the cursor position rather than
                // read from the cursor's columns.
                final PontoOnibus ponto = pontosFiltrados.get(cursor.getPosition());
                ((TextView) view.findViewById(R.id.ponto)).setText("Ponto " + ponto.numeroPonto);
                ((TextView) view.findViewById(R.id.endereco)).setText(ponto.endereco != null ? ponto.endereco : "");
                ((TextView) view.findViewById(R.id.bairro)).setText(ponto.bairro != null ? ponto.bairro : "");
                ((TextView) view.findViewById(R.id.referencia)).setText(ponto.referencia != null ? ponto.referencia : "");
            }
        });
    }

    /**
     * Opens the stop's detail activity for the currently selected stop.
     */
    @Click(R.id.verLinhas)
    public void verLinhasClicked() {
        PontoActivity_.intent(this).ponto(itemAtual).start();
    }

    //---------- Funcoes de configuracao, controle e responses da API do google playservices
    //---------- Ou seja, todas funcoes que lidam com a inicializacao do app google play services e server da API.
    //----------
    //---------- 1) Verificacao se o dispositivo tem play services instalados
    //---------- 2) Criacao do objeto de requisicao de localizacao
    //---------- 3) Requisicao de update de localizacao
    //---------- 4) Parada de update de localizacao
    //---------- 5) Construcao do objeto googleApiClient para fazer as requisicoes de localizacao
    //---------- 6) Conexao do objeto googleApiClient
    //---------- 7) Notificacao de erro
    //---------- 8) Notificacao de conexao falhou
    //---------- 9) Notificacao de suspensao
    //---------- 10) Tratamento de resposta de aceite de localizacao do gps
    //---------- 11) Dialog de erro do resultado da API do google play services
    //---------- 12) Abstracao do evento de pedimento de localizacao do usuario.
    //----------
    //------------------------------------------------------------------------------------------------
    private boolean isGooglePlayServicesAvailable(boolean showDialogIfNotInstalled) {
        // Returns true only when the availability check reports SUCCESS; any other status returns
        // false.
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);

        boolean instalado = false;

        if (status == ConnectionResult.SUCCESS) {
            instalado = true;
        } else {
            // Shows the error dialog only when the caller asks for it; afterViews passes false, so
            // there it fails without a dialog.
            if (showDialogIfNotInstalled  ) {
                GooglePlayServicesUtil.getErrorDialog(status, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }
        return instalado;
    }

    /**
     * High accuracy with setNumUpdates(1): only one fix is delivered, and that fix centers the
     * camera once; onLocationChanged also removes the request.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1500)        // 1.5 seconds
                .setFastestInterval(700) // 0.7 seconds
                .setNumUpdates(1);
    }
    /**
     * Does nothing except log when the client is null or disconnected, so onPause can call it
     * without checking first.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()  ) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
        Log.d("Fused Location", "Location update stopped");
    }
    //Construtor do cliente play services
    public synchronized void buildGoogleApiClient() {
        // The activity registers itself for both success and failure callbacks; the client only
        // connects later, in onResume.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    //Quando o cliente play services conecta
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("PlayServices", "Connected");

        // Only the first successful connection loads the map; reconnects after a pause find map
        // already set.
        if (map == null) {
            setupMap();
        }
    }

    //Quando a conexao do cliente com play services é suspensa
    @Override
    public void onConnectionSuspended(int i) {
        Log.e("PlayServices", "Suspended");
    }

    //Quando a conexao com cliente é falha
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("PlayServices", "Failed");
        // Runs at most one resolution at a time. Without this guard, a failure during a pending
        // resolution would start another one.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    // Set before launching, because the activity pauses and resumes around the
                    // resolution screen and onResume must not reconnect meanwhile.
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, it simply tries to connect again.
                    mGoogleApiClient.connect();// There was an error with the resolution intent. Try again.
                }
            } else {
                // No automatic resolution exists, so the error dialog is shown and the flag stays
                // true until the dialog is dismissed.
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    //Mostrar dialog de erro de resolução de playservices
    private void showErrorDialog (int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The code travels in the fragment arguments, so the dialog can be rebuilt from them if
        // the fragment is recreated.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Clears the flag so the next onResume attempts a connection again.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    //Funcao usada para chamar update de localizacao quando o mapa fica pronto
    void getUserLocation() {
        // Asks for a fix only when the client is connected and the GPS or network provider is
        // enabled; otherwise it returns silently and the map keeps its default view.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()  ) {
            if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
                startLocationUpdates();
            }
        }
    }

    //Necessita de permissao APROVADA do ACCESS_FINE_LOCATION ou do ACCESS_COARSE_LOCATION
    protected void startLocationUpdates() {
        // If neither fine nor coarse location is granted, it asks for both; the answer arrives in
        // onRequestPermissionsResult, which starts the updates when the first permission in the
        // grant results was granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LOCALIZACAO", "startLocationUpdates: nao ta permitido");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, COD_REQUEST_LOCALIZACAO);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            Log.d("Fused Location", "Location update started");
        }
    }

    //No caso de uma nova permissao para o gps ser definina...
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == COD_REQUEST_LOCALIZACAO){
            // Only the first grant result is checked. After that, it still requires at least one
            // of the two permissions before it requests updates.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission granted");
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    Log.d("Fused Location", "Location update started");
                }
            }else{
                Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission not granted");
                new AlertDialog.Builder(this)
                        .setMessage("As permissões de GPS devem estar ativadas para pegar sua localização.")
                        .setNeutralButton("Ok", null)
                        .show();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("Fused Location", "new location");
        // Zoom level 17 is a street-level view around the user's position; the null check covers a
        // fix that arrives before the map exists.
        if(map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(),location.getLongitude()
            ), 17));
        }
        // Removes the request after the first fix so the camera does not keep jumping to the user
        // while they browse.
        stopLocationUpdates();
    }

    //----------- Fim das funcoes de configuracao, controle e responses da API do google playservices
    //----------
    //------------------------------------------------------------------------------------------------

    //----------- Fim do overriding dos metodos basicos da inicializacao das api's do google
    //----------
    @Override
    protected void onPause(){
        // Stops updates and disconnects on every pause; onResume reconnects, which calls
        // onConnected again but skips setupMap once the map exists.
        stopLocationUpdates();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()  ) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects unless a resolution is pending or the client was never built.
        if(!mResolvingError && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // Favorites are read again on each resume, so changes stored while this activity was
        // paused show up in the icons and the panel.
        reloadFavoritos();

        // Reopens the panel for the selected stop so its favorite label and colors match the
        // reloaded favorites.
        if(itemAtual != null){
            showInfoWindow(itemAtual);
        }
        reloadMarker();
    }

    /**
     * Recomputes the icon of every stop that currently has its own marker. Stops inside a drawn
     * cluster have no marker (null) and get their icon later in onBeforeClusterItemRendered.
     */
    void reloadMarker(){
        if(mClusterRenderer != null) {
            for(PontoOnibus ponto : pontos){
                Marker m = mClusterRenderer.getMarker(ponto);

                // Icon table: a favorite that is selected gets favSelectedMarker, a favorite gets
                // favMarker, any other stop that is selected gets busSelectedMarker, and the rest
                // get busMarker.
                if(m != null && ponto != null) {
                    m.setIcon(
                            favoritos.contains(ponto) ?
                                    ponto.equals(itemAtual) ? favSelectedMarker : favMarker :
                                    ponto.equals(itemAtual) ? busSelectedMarker : busMarker
                    );
                }
            }
        }
    }

    /**
     * Replaces favoritos with a new list parsed from the JSON stored in the application; addRemFav
     * writes the updated list back in the same format.
     */
    public void reloadFavoritos(){
        favoritos = gson.fromJson(
                application.getPontosFavoritos(),
                new TypeToken<ArrayList<PontoOnibus>>(){}.getType()
        );
    }

    @UiThread
    public void setupMap(){
        FragmentManager manager = getSupportFragmentManager();
        // Reuses the map fragment already in the layout if one exists; otherwise it creates one
        // and puts it in the R.id.map container.
        mapFragment = (SupportMapFragment) manager.findFragmentById(R.id.map);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            manager.beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        // The map loads asynchronously, and the rest of the setup continues in onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Background
    public void loadData(){
        Log.d("Onibus", "loadParacycles: ");
        RestTemplate template = new RestTemplate(new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        interceptors.add(authInterceptor);
        template.setInterceptors(interceptors);

        // Fetches the full list of stops from the server.
        ArrayList<PontoOnibus> lista = restApi.getPontos();
        // On a null result the current list and cache stay as they are, and the progress dialog is
        // still dismissed below.
        if(lista != null){
            // The cache is written before the UI update, so the next loadCache can show these
            // stops immediately.
            application.setPontosOnibus(gson.toJson(lista));
            updateList(lista);
            Log.d("Pontos", "tem pontos");
        }
        dismissProgress();
    }

    @UiThread
    public void dismissProgress(){
        // The isShowing check is needed because dismissProgress can run twice: once in loadCache
        // and once when loadData finishes.
        if(progress.isShowing()){
            progress.dismiss();
        }
    }

    @UiThread
    public void updateList(ArrayList<PontoOnibus> lista) {
        pontos = lista;
        // Clearing first stops stops that were already added from the cache from appearing twice.
        mClusterManager.clearItems();
        mClusterManager.addItems(pontos);
        mClusterManager.cluster();
    }

    @UiThread
    public void showInfoWindow(PontoOnibus atual){
        itemAtual = atual;
        infoWindow.setVisibility(View.VISIBLE);
        ponto.setText("Ponto " + atual.numeroPonto);
        endereco.setText(atual.endereco != null ? atual.endereco : "");
        bairro.setText(atual.bairro != null ? atual.bairro : "");
        referencia.setText(atual.referencia != null ? atual.referencia : "");

        // A favorite stop gets the remove action with white text and icon; otherwise the add
        // action uses the stop color and hides the favorite badge.
        if(favoritos.contains(itemAtual)){
            favLabel.setText("REMOVER");
            favLabel.setTextColor(getResources().getColor(R.color.white));
            ponto.setTextColor(getResources().getColor(R.color.pontoVitoriaColor));
            icFav.setVisibility(View.VISIBLE);
            favImage.setImageResource(R.drawable.ic_remover);
            favImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        }else{
            favLabel.setText("ADICIONAR AOS FAVORITOS");
            favLabel.setTextColor(getResources().getColor(R.color.pontoVitoriaColor));
            ponto.setTextColor(getResources().getColor(R.color.white));
            icFav.setVisibility(View.INVISIBLE);
            favImage.setImageResource(R.drawable.ic_favorito);
            favImage.setColorFilter(getResources().getColor(R.color.pontoVitoriaColor));
        }
        reloadMarker();
    }

    @UiThread
    public void closeInfoWindow(){
        // Clearing itemAtual before reloadMarker turns the previously selected marker back to its
        // unselected icon.
        itemAtual = null;
        infoWindow.setVisibility(View.GONE);
        reloadMarker();
    }

    @OptionsItem(R.id.favoritos)
    public void favoritosClicked(){
        // Does nothing if the favorites have not been parsed into a list.
        if(favoritos != null) {
            PontosFavoritosActivity_.intent(this).pontos(favoritos).start();
        }
    }

    @Click(R.id.addFav)
    public void addRemFav(){
        if(itemAtual != null){
            // The marker is null when the selected stop is currently drawn inside a cluster; in
            // that case the favorite state is left unchanged.
            Marker marker = mClusterRenderer.getMarker(itemAtual);
            if(marker != null) {
                // Toggles membership: an index of -1 means the stop is not yet a favorite, so it
                // is added; otherwise it is removed at that index.
                int index = favoritos.indexOf(itemAtual);
                if (index != -1) {
                    favoritos.remove(index);
                    marker.setIcon(busSelectedMarker);
                } else {
                    favoritos.add(itemAtual);
                    marker.setIcon(favSelectedMarker);
                }
                // Saves the whole list as JSON right away, then refreshes the panel so its label
                // matches the new state.
                application.setPontosFavoritos(gson.toJson(favoritos));
                showInfoWindow(itemAtual);
            }
        }
    }

    /**
     * Needs map to be set already; onMapReady calls it before loading any stops.
     */
    @UiThread
    public void setUpClusterer(){
        // Declare a variable for the cluster manager.
        mClusterManager = new ClusterManager<>(this, map);

        //renderer personalizado para os icones dos markers do clusterer.
        mClusterRenderer = new CustomRenderer<>(this, map, mClusterManager);
        mClusterManager.setRenderer(mClusterRenderer);


        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<PontoOnibus>() {
            @Override
            public boolean onClusterClick(Cluster<PontoOnibus> cluster) {
                LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

                int count = 0;
                // Collects the bounds of every stop in the tapped cluster so the camera can zoom
                // to fit them all.
                for (PontoOnibus ponto : cluster.getItems()) {
                    mBuilder.include(ponto.getPosition());
                    count++;
                }

                // LatLngBounds.Builder throws when build is called with no points, so an empty
                // cluster causes no camera move. The fit uses the map view's size with 50dp of
                // padding.
                if (count != 0) {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(mBuilder.build(), mapFragment.getView().getWidth(), mapFragment.getView().getHeight(), IxnorioUtils.dpToPx(MapaOnibusActivity.this, 50)));
                }
                // Returning true consumes the tap, so the map does not apply its default marker
                // handling on top of the zoom.
                return true;
            }
        });

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<PontoOnibus>() {
            @Override
            public boolean onClusterItemClick(PontoOnibus ponto) {
                if(ponto != null){
                    showInfoWindow(ponto);
                }
                // Consumes the tap so the custom panel appears instead of the map's default info
                // window.
                return true;
            }
        });

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        map.setOnCameraChangeListener(mClusterManager);
        // The cluster manager receives camera and marker events, which lets it re-cluster on zoom
        // and dispatch the two click listeners above.
        map.setOnMarkerClickListener(mClusterManager);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map closes the panel only when a stop is selected.
        if(itemAtual != null){
            closeInfoWindow();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // All four icons are created here, once the map is available, before anything renders
        // markers that use them.
        busMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_ponto);
        busSelectedMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_ponto_selecionado);

        favMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_ponto_favorito);
        favSelectedMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_ponto_favorito_selecionado);

        map = googleMap;

        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        // The my-location layer is enabled only when at least one location permission is already
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        // Fixed starting view at zoom 12 until a location fix moves the camera.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-19.8250875, -40.267715), 12));

        // Order matters: the clusterer must exist before loadCache calls updateList, and favorites
        // must be loaded before the renderer checks favoritos for each item.
        map.setOnMapClickListener(this);
        setUpClusterer();
        getUserLocation();
        reloadFavoritos();
        loadCache();
    }

    /**
     * Shows cached stops first. With an empty cache the progress dialog stays up until loadData
     * finishes; with stops in the cache it is dismissed at once, and loadData refreshes the list
     * in the background.
     */
    public void loadCache(){
        pontos = gson.fromJson(
                application.getPontosOnibus(),
                new TypeToken<ArrayList<PontoOnibus>>(){}.getType()
        );
        // An empty cached list means nothing is shown yet, so the server fetch is the only source.
        if(pontos.size() == 0){
            loadData();
        }else{
            updateList(pontos);
            dismissProgress();
            loadData();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searches only from three characters on: "12" is ignored and "123" runs realizaBusca.
        // Returning false leaves the search view's default handling in place.
        if(query.length()>2) {
            realizaBusca(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(newText.length()>2) {
            realizaBusca(newText);
        }
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning true consumes selection by keyboard or focus, so the search view does not
        // rewrite the query text.
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The position is the cursor row, which matches the index in pontosFiltrados because both
        // were filled in the same loop.
        PontoOnibus ponto = pontosFiltrados.get(position);
        if (ponto != null) {
            showInfoWindow(ponto);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(ponto.getPosition(),17));
        }
        return true;
    }

    /**
     * Quando pede alguma resolucao de playservices baseado em um erro, apos ter o resultado,
     * ele vem para este metodo
     * @param requestCode identificador do request
     * @param resultCode O resultado do request
     * @param data intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the resolution request code is handled here; the flag is cleared whether or not the
        // user resolved the problem.
        switch (requestCode) {
            case REQUEST_RESOLVE_ERROR:
                mResolvingError = false;
                // Reconnects only on success, and only if the client is neither connecting nor
                // connected, so no second connection attempt is started.
                if (resultCode == RESULT_OK) {
                    // Make sure the app is not already connected or attempting to connect
                    if (!mGoogleApiClient.isConnecting() &&
                            !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
        }
    }

    //Dialog usado para tratar resolucao de erro da API de playservices
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * Builds the Play Services error dialog from the code stored in its arguments; it uses the
         * same request code as the resolution, so the outcome reaches onActivityResult.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }


    /**
     * ClusterRenderer personalizado, que cria os marcadores de cluster com o numero de pontos no lugar de objetos individuais.
     *
     * @param <T> objeto que implementa clusterItem
     */
    class CustomRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {
        /**
         * Draws the cluster bubbles, with the count text on the background built by
         * makeClusterBackground.
         */
        private final IconGenerator mIconGenerator;
        private final float mDensity;
        // Cache dos icones de cluster por bucket.
        private SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();
        /**
         * Inner fill of the cluster bubble; its color is set just before each new icon is
         * generated.
         */
        private ShapeDrawable mColoredCircleBackground;
        private Context mContext;

        /**
         * mDensity is set before makeSquareTextView and makeClusterBackground run, because both
         * convert dp sizes with it.
         */
        public CustomRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
            super(context, map, clusterManager);

            mContext = context;

            // Get the number of pixels in the current screen density.
            mDensity = context.getResources().getDisplayMetrics().density;

            mIconGenerator = new IconGenerator(context);
            mIconGenerator.setContentView(makeSquareTextView(context));
            mIconGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
            mIconGenerator.setBackground(makeClusterBackground());

        }

        /**
         * Groups of one or two stops are drawn as individual markers; only three or more become a
         * numbered bubble.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
            // Renderiza como cluster apenas quando tem mais de dois itens.
            return cluster.getSize() > 2;
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
            // Note: this method runs on the UI thread. Don't spend too much time in here.
            int bucket = getBucket(cluster);
            // Icons are cached per bucket, so clusters in the same bucket share one bitmap and
            // each bitmap is generated only once.
            BitmapDescriptor descriptor = mIcons.get(bucket);
            if (descriptor == null) {
                // The shared fill drawable is colored before makeIcon draws it into the new
                // bitmap.
                mColoredCircleBackground.getPaint().setColor(getResources().getColor(R.color.primaryColor));
                descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(getClusterText(bucket)));
                mIcons.put(bucket, descriptor);
            }
           markerOptions.icon(descriptor);
        }

        @Override
        protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            // Uses the same icon table as reloadMarker, so markers created while clusters split or
            // merge show the current favorite and selection state.
            boolean fav = favoritos.contains(item);
            markerOptions.icon(
                    fav ? item.equals(itemAtual) ? favSelectedMarker : favMarker :
                            item.equals(itemAtual) ? busSelectedMarker : busMarker
            );
        }

        /**
         * Two stacked ovals: an outer ring and an inner circle inset by 3dp on every side; at
         * density 2 the inset is 6px.
         */
        private LayerDrawable makeClusterBackground() {
            mColoredCircleBackground = new ShapeDrawable(new OvalShape());
            ShapeDrawable outline = new ShapeDrawable(new OvalShape());
            outline.getPaint().setColor(getResources().getColor(R.color.primaryColor));
            LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
            // The inset is converted from dp to pixels, so the ring keeps the same apparent width
            // on every screen density.
            int strokeWidth = (int) (mDensity * 3);
            background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            return background;
        }

        private SquareTextView makeSquareTextView(Context context) {
            SquareTextView squareTextView = new SquareTextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            squareTextView.setLayoutParams(layoutParams);
            squareTextView.setId(R.id.text);
            // Padding of 12dp on each side sets the bubble size around the text; at density 3 this
            // is 36px.
            int twelveDpi = (int) (12 * mDensity);
            squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
            return squareTextView;
        }
    }

    /**
     * The toolbar's up button behaves exactly like the back button.
     */
    @OptionsItem(android.R.id.home)
    public void homeSelected(){
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the font settings it manages apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
