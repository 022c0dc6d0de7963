/*
 * Lets the current user file a new ticket. It fetches ticket categories from the REST service on a
 * background thread, fills a category spinner and a dependent subcategory spinner, and can fill
 * the address field from a single fused location fix turned into text by a geocoder. It then posts
 * the form with an optional photo. Background methods hand their results to UI-thread methods that
 * are skipped once the fragment is detached. The category list, the last location and the location
 * button's enabled state are shared across these paths, and the send button stays disabled while a
 * submission is in flight.
 */
package br.com.ixnorio.primespotcity.Fragments.eSic;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Activities.ContentActivity;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.PostParams;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Esic.OcorrenciaCategoria;
import br.com.ixnorio.primespotcity.Models.Esic.OcorrenciaSubCategoria;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.Mask;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_esic_novo_ticket)
public class NewTicketFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
                                                           GoogleApiClient.OnConnectionFailedListener,
                                                           LocationListener {

    /**
     * Request code given to the Play services error dialog that
     * isGooglePlayServicesAvailable(true) shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult uses it to tell
     * this prompt's answer apart from the photo helper's.
     */
    private static final int COD_REQUEST_LOCALIZACAO = 5565;
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView emptyElement;
    @App
    PrimeApplication application;

    @RestService
    RestApi restApi;
    @Bean
    PrimePhotoChooserHelper fotoHelper;

    @Bean
    MyErrorHandler myErrorHandler;

    @ViewById
    MaterialSpinner spinner1;
    @ViewById
    MaterialSpinner spinner2;

    @ViewById
    EditText telefone;
    @ViewById
    EditText texto;
    @ViewById
    EditText endereco;

    @ViewById
    TextView solicitacaoIdText;
    @ViewById
    TextView solicitacaoDate;
    @ViewById
    TextView solicitacaoDescription;

    @ViewById
    Button sendButton;
    @ViewById
    View buttonLocation;

    /**
     * Filled by loadCategorias and null until then. Index i here matches spinner1 position i + 1,
     * because position 0 is treated as no selection.
     */
    ArrayList<OcorrenciaCategoria> categorias;

    ArrayAdapter<String> categoriasAdapter;
    ArrayAdapter<String> subcategoriasAdapter;

    /**
     * Created in init, shown during the network post, and dismissed by finishCreate and onStop.
     */
    ProgressDialog dialog;
    @SystemService
    LocationManager locationManager;
    /**
     * Most recent fix; createOcorrencia sends empty latitude and longitude while this is null.
     */
    Location lastLocation;

    /**
     * Stays null when Play services were unavailable in init, so the lifecycle methods check it
     * before connecting or disconnecting.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Built once in init and reused for every location request.
     */
    LocationRequest mLocationRequest;
    String TAG = "NewTicketFragment";

    @AfterInject
    void afterInject(){
        // Runs after injection and before the views; the REST client needs its root URL and error
        // handler before loadCategorias makes the first call.
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
        fotoHelper.initWithFragment(this);
    }

    @AfterViews
    void init() {
        // The fragment instance is kept across configuration changes, so its fields (client,
        // dialog, categories) carry over.
        setRetainInstance(true);
        ((ContentActivity) getActivity()).setToolbar(toolbar);
        // Checked silently here; without Play services no client is built, and the location button
        // then does nothing.
        if (isGooglePlayServicesAvailable(false)) {
            createLocationRequest();
            buildGoogleApiClient();
        }
        // Formats the phone field with the given pattern as the user types.
        telefone.addTextChangedListener(new Mask("(##)#####-####", telefone));
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage("Por favor, aguarde...");
        // Not cancelable, so the user cannot dismiss it while the post is running.
        dialog.setCancelable(false);
        // Prefilled from the current user; the field stays editable before sending.
        telefone.setText(application.getUsuario().getTelefone());
        loadCategorias();
    }

    /**
     * Runs on a background thread. A null list leads to semCategorias, which closes the screen;
     * otherwise the spinner is built on the UI thread.
     */
    @Background
    public void loadCategorias(){
        categorias = restApi.getCategoriasOcorrencia();
        if(categorias != null){
            setupCategoriasSpinner();
        }else{
            semCategorias();
        }
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    void semCategorias() {
        // The screen is closed because the form cannot be filled without categories.
        Toast.makeText(getActivity(), "Não foi possível buscar as categorias disponíveis. Verifique sua conexão e tente novamente mais tarde.",
                Toast.LENGTH_SHORT).show();
        getActivity().onBackPressed();
    }

    /**
     * Returns true only for SUCCESS. When the flag is set, it also shows Play services' own error
     * dialog for the status; init passes false and the location button passes true.
     */
    private boolean isGooglePlayServicesAvailable(boolean showDialogIfNotInstalled) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (showDialogIfNotInstalled) {
                GooglePlayServicesUtil.getErrorDialog(status, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
    }

    /**
     * REUSE runs the body directly when the caller is already on the UI thread and posts it
     * otherwise; the call is dropped while the fragment is detached.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setupCategoriasSpinner() {
        ArrayList<String> cats = new ArrayList<>();
        for (OcorrenciaCategoria cat:categorias) {
            cats.add(cat.getNome());
        }
        categoriasAdapter = new ArrayAdapter<>(getActivity(),
                                             R.layout.esic_spinner_item,
                                             cats);
        // An empty category list hides the spinner, though the empty adapter is still set.
        spinner1.setVisibility(cats.size() == 0 ? View.GONE : View.VISIBLE);
        spinner1.setAdapter(categoriasAdapter);
        // Every category selection rebuilds the subcategory spinner.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setupSubcategoriasSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setupSubcategoriasSpinner() {
        // Position 0 means no category. For example, position 2 reads the subcategories of
        // categorias.get(1).
        if(spinner1.getSelectedItemPosition() > 0){
            ArrayList<String> subcats = new ArrayList<>();
            for(OcorrenciaSubCategoria subcat:categorias.get(spinner1.getSelectedItemPosition() - 1).getSubcategorias()) {
                subcats.add(subcat.getNome());
            }
            subcategoriasAdapter = new ArrayAdapter<String>(getActivity(),
                                                 R.layout.esic_spinner_item, subcats);
            spinner2.setAdapter(subcategoriasAdapter);
            // Categories without subcategories hide the second spinner; createOcorrencia then
            // skips the subcategory check.
            spinner2.setVisibility(subcats.size() == 0 ? View.GONE : View.VISIBLE);
        }else{
            // Clearing the category hides the subcategory spinner but leaves its old adapter in
            // place.
            spinner2.setVisibility(View.GONE);
        }
    }

    @Click
    void buttonLocationClicked() {
        // Shows the Play services dialog when they are unavailable; nothing happens while the
        // client is not yet connected.
        if (isGooglePlayServicesAvailable(true) && mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            }
        }
    }

    @Background
    void getAddressFromLocation(double latitude, double longitude) {
        // Addresses are produced in Brazilian Portuguese, and at most one result is requested.
        Geocoder geocoder = new Geocoder(getActivity(), new Locale("pt", "br"));
        try {
            List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            // An empty or null result leaves the address field unchanged and shows no message.
            if (null != listAddresses && listAddresses.size() > 0) {
                Address address = listAddresses.get(0);
                StringBuilder sb = new StringBuilder();
                Log.d("NewTicket", "getAddressFromLocation: lat " + latitude + " / long " + longitude + " / address: " + address.toString());
                sb.append(address.getAddressLine(0));
                // If the first address line yields an empty string, the country name is used
                // instead.
                if(sb.length() == 0)
                    sb.append(address.getCountryName());
                setEndereco(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any geocoder failure is reported through the null path of setEndereco, which shows a
            // toast.
            setEndereco(null);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation=UiThread.Propagation.REUSE)
    void setEndereco(String address) {
        // Null is the failure signal from geocoding or from a missing location.
        if (address == null) {
            Toast.makeText(getActivity(),
                           "Não foi possível obter sua localização.",
                           Toast.LENGTH_SHORT).show();
        }else {
            endereco.setText(address);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Fala Cidadão");
        // connect is called from both onStart and onResume, while disconnect happens only in
        // onStop.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        Log.d("LOCALIZACAO", "onPause: ");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the dialog is dismissed; a post already running keeps going, and finishCreate still
        // runs unless the fragment is detached.
        dismissDialog();
        // Updates are removed before the disconnect below, since removal is attempted only on a
        // connected client.
        stopLocationUpdates();
        Log.d("LOCALIZACAO", "onStop: ");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    protected void stopLocationUpdates() {
        // A client that is not connected (still connecting, or failed) has no updates to remove.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        Log.d("Fused Location", "Location update stopped");
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this fragment for connection, failure and location callbacks; onStart connects
        // the client later.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        // The intervals are in milliseconds, but setNumUpdates(1) ends the request after the first
        // fix, so each press of the location button yields one fix.
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1500)
                .setFastestInterval(700)
                .setNumUpdates(1);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("Fused Location", "Connection success");
        // A fix that was still awaited when the screen stopped (its button is still disabled) is
        // asked for again.
        if (!buttonLocation.isEnabled()) {
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        Log.d("LOCALIZACAO", "startLocationUpdates: google connected " + mGoogleApiClient.isConnected());
        // A prompt is shown only when neither fine nor coarse location is granted; coarse alone is
        // enough to proceed.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LOCALIZACAO", "startLocationUpdates: nao ta permitido");
            // The fragment's own requestPermissions is used, so the answer arrives in this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION,
                                             android.Manifest.permission.ACCESS_COARSE_LOCATION},
                               COD_REQUEST_LOCALIZACAO);
        } else {
            Log.d("LOCALIZACAO", "startLocationUpdates: ta permitido");
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            Log.d("Fused Location", "Location update started");
            // A disabled button marks a pending fix: onLocationChanged enables it again, and
            // onConnected asks again if it is still disabled after a reconnect.
            buttonLocation.setEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("LOCALIZACAO", "onRequestPermissionsResult: ");
        if (requestCode == COD_REQUEST_LOCALIZACAO) {
            // Only the first result is checked, which is fine location given the order of the
            // request.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission granted");
                // Both permissions are checked again, and either one is enough to start the
                // request.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("LOCALIZACAO", "onRequestPermissionsResult: google api connected " + mGoogleApiClient.isConnected());
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    Log.d("LOCALIZACAO", "Location update started");
                    buttonLocation.setEnabled(false);
                }
            }else{
                Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission not granted");
                new AlertDialog.Builder(getActivity())
                        .setMessage("As permissões de GPS devem estar ativadas para pegar sua localização.")
                        .setNeutralButton("Ok", null)
                        .show();
            }
        } else if(requestCode == PrimePhotoChooserHelper.PERMISSIONS_REQUEST) {
            // camera permission request made by the photo helper
            Log.d("CAMERA", "onRequestPermissionsResultFragment: " + new Gson().toJson(grantResults));
            // Forwards camera-permission answers to the photo helper, which made that request.
            fotoHelper.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("Fused Location", "Connection suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("Fused Location", "Connection failed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // If you received our location
        Log.e("Fused Location", "new location");
        // A null location produces the failure toast instead of an address lookup.
        if (location != null) {
            lastLocation = location;
            Log.d("NewTicket", "onLocationChanged: latitude " + location.getLatitude() + " longitude " + location.getLongitude());
            // Geocoding runs on a background thread, and the text arrives later through
            // setEndereco.
            getAddressFromLocation(location.getLatitude(), location.getLongitude());
        } else {
            setEndereco(null);
        }
        // Enabled again in both branches, which ends the pending-fix state.
        buttonLocation.setEnabled(true);
    }
    @Click
    public void sendButtonClicked(){
        // Disabled before the background work to block double submission; each failing branch of
        // createOcorrencia enables it again.
        sendButton.setEnabled(false);
        createOcorrencia();
    }

    @Background
    public void createOcorrencia(){
        // Checks run in order: category, then subcategory, then phone and text. The first failure
        // shows a toast, enables the button again and stops.
        if(spinner1.getSelectedItemPosition() > 0){
            OcorrenciaCategoria cat = categorias.get(spinner1.getSelectedItemPosition() - 1);
            Integer categoria = cat.getId();
            // Stays empty when the selected category has no subcategories.
            String subcategoria = "";
            if(cat.getSubcategorias() != null && !cat.getSubcategorias().isEmpty()){
                Log.d(TAG, "createOcorrencia: subcategorias " + cat.getSubcategorias().size() + 
                        "  / selected " + spinner2.getSelectedItemPosition());
                if(spinner2.getSelectedItemPosition() > 0){
                    // Uses the same offset by one: spinner2 position 1 maps to the first
                    // subcategory.
                    OcorrenciaSubCategoria subcat = cat.getSubcategorias().get(spinner2.getSelectedItemPosition() - 1);
                    subcategoria = "" + subcat.getId();
                }else{
                    showToast("Selecione uma subcategoria");
                    enableSendButton(true);
                    return;
                }
            }
            // Only phone and text are required; address, photo and location may be empty.
            if(!telefone.getText().toString().isEmpty() && !texto.getText().toString().isEmpty()){
                Log.d(TAG, "createOcorrencia: passou das subs");
                File foto = fotoHelper.getPhotoFile();
                // Empty strings are sent when no fix has been received yet.
                String latitude = lastLocation == null ? "" : String.valueOf(lastLocation.getLatitude());
                String longitude = lastLocation == null ? "" : String.valueOf(lastLocation.getLongitude());
                Log.d("NewTicket", "createOcorrencia: latitude " + latitude + " / longitude " + longitude);
                showDialog();
                // Blocking call on this background thread; the result, which may be null, goes to
                // finishCreate, which dismisses the dialog.
                HashMap<String,Integer> result =
                        restApi.createOcorrencia(PostParams.createOcorrenciaParams(
                                application.getUsuario().getId(),
                                categoria.toString(),
                                subcategoria,
                                telefone.getText().toString(),
                                texto.getText().toString(),
                                latitude,
                                longitude,
                                endereco.getText().toString(),
                                foto));
                finishCreate(result, foto);
            }else{
                showToast("Preencha todos os campos!");
                enableSendButton(true);
            }
        }else{

            enableSendButton(true);
            showToast("Selecione uma categoria");
        }
    }

    @UiThread
    void enableSendButton(boolean enable){
        sendButton.setEnabled(enable);
    }

    @UiThread
    void showToast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void showDialog(){
        // The dialog is null only before init has run.
        if(dialog != null)
            dialog.show();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation=UiThread.Propagation.REUSE)
    void dismissDialog(){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation=UiThread.Propagation.REUSE)
    public void finishCreate(HashMap<String, Integer> result, File fileToDelete){
        dismissDialog();
        // Only a non-null result whose "success" entry equals 1 counts as success. Any other value,
        // or none, re-enables the send button so the user can try again.
        if(result == null || !Integer.valueOf(1).equals(result.get("success"))){
            Toast.makeText(getActivity(), "Ocorreu um erro ao enviar seu ticket.", Toast.LENGTH_SHORT).show();
            sendButton.setEnabled(true);
        }else {
            getActivity().onBackPressed();
            if(fileToDelete != null){
                fileToDelete.delete();
            }
        }
    }


    // camera result for the photo helper
    @OnActivityResult(PrimePhotoChooserHelper.CAMERA_REQUEST)
    void onCameraResult(int resultCode) {
        fotoHelper.onCameraResult(resultCode);
    }

    // gallery result for the photo helper
    @OnActivityResult(PrimePhotoChooserHelper.GALERIA_REQUEST)
    void onGalleryResult(int resultCode, Intent data) {
        fotoHelper.onGalleryResult(resultCode, data);
    }
}
