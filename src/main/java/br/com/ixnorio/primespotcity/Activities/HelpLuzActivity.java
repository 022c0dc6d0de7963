/*
 * Collects a street-light problem report and emails it as HTML. Once views are bound, init fills
 * name, phone and email from the logged-in user. When Google Play Services is present, init also
 * builds a single-fix location request and a GoogleApiClient. From there, onResume connects the
 * client, onConnected asks for the fix (after a permission prompt if needed), and
 * onLocationChanged geocodes it on a background thread. setEndereco then writes the address on the
 * UI thread. The send button validates four fields, shows a blocking dialog and mails in the
 * background; sendMailSuccess or sendMailError then dismisses the dialog, and success also closes
 * the screen with RESULT_OK.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.InvalidFormDataException;
import br.com.ixnorio.primelanlib.Utils.Mail;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own Play Services connection and failure listener and as the fused-location
 * listener, so every location callback lands on this instance.
 */
@EActivity(R.layout.activity_help_luz)
public class HelpLuzActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Fixed recipient of every report; sendMail adds the user's own address as a second recipient.
     */
    private static final String HELP_LUZ_MAIL = "contato@ocorrencias.example";
    /**
     * Request code for the Play Services error dialog, which appears only when
     * isGooglePlayServicesAvailable is called with true.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1200;
    /**
     * Request code for the login screen; package-visible so the result dispatch in the subclass
     * can switch on it.
     */
    static final int LOGIN_CODE = 1027;
    /**
     * Request code for the runtime location prompt; onRequestPermissionsResult uses it to tell
     * this answer apart from the photo helper's permission code.
     */
    private static final int COD_REQUEST_LOCALIZACAO = 655;

    /**
     * Source of the login state and of the current Usuario whose data prefills the form.
     */
    @App
    PrimeApplication application;

    @Bean
    MyErrorHandler myErrorHandler;

    @RestService
    RestApi restApi;

    /**
     * Holds the chosen photo, whose file, if any, becomes the mail attachment; it also receives
     * the camera, gallery and permission results forwarded by this activity.
     */
    @Bean
    PrimePhotoChooserHelper fotoHelper;

    @ViewById
    Toolbar toolbar;

    @ViewById
    EditText nome,
            numeroPostes,
            telefone,
            email,
            endereco,
            pontoReferencia,
            infoAdicionais;

    @ViewById
    CheckBox lampadaApagadaDeNoite,
            lampadaAcesaDeDia,
            posteOuLuminariaQuebrada,
            lampadaAcendendoOuApagando,
            furtoOuVandalismo;

    /**
     * Stays null when Play Services is unavailable, which is why each use checks for null first.
     */
    GoogleApiClient mGoogleApiClient;

    @SystemService
    LocationManager locationManager;

    /**
     * Built once in init and reused for every requestLocationUpdates call.
     */
    LocationRequest mLocationRequest;
    /**
     * Last non-null fix received in onLocationChanged.
     */
    Location lastLocation;

    /**
     * Created in init, so it is null until the views are bound; sendMailSuccess and sendMailError
     * check for that before dismissing.
     */
    ProgressDialog dialog;

    /**
     * Runs after injection and before any view exists: points the REST client at the ws_url string
     * resource and routes its errors to myErrorHandler.
     */
    @AfterInject
    void afterInject() {
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * setSupportActionBar must come first, because getSupportActionBar returns the toolbar only
     * after it has been installed.
     */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The up arrow closes the form without setting a result.
     */
    @OptionsItem(android.R.id.home)
    public void homeSelected(){
        finish();
    }

    /**
     * A null address signals that no location could be resolved and shows a toast instead. REUSE
     * runs the body in place on the UI thread and posts it otherwise, since the geocoding thread
     * also calls it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setEndereco(String address) {
        if (address == null) {
            showToast("Não foi possível obter sua localização.");
        } else {
            endereco.setText(address);
        }
    }

    /**
     * Runs after the views are bound, so the fields, toolbar and checkboxes are usable here.
     */
    @AfterViews
    void init() {
        setToolbar(toolbar);

        // check login
        setupFieldsWithLogin();

        // check google services
        if (isGooglePlayServicesAvailable(false)) {
            // Without Play Services neither the request nor the client is created, so no lookup
            // ever starts and the address must be typed by hand.
            createLocationRequest();
            buildGoogleApiClient();
        }

        // setup progress dialog
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setTitle("Enviando ocorrência");
        dialog.setMessage("Por favor, aguarde...");
        // Non-cancelable, so the user cannot dismiss it while the background send is still
        // pending.
        dialog.setCancelable(false);

    }

    /**
     * A missing login reopens the login screen on every resume, unless onLoginResult has closed the
     * form.
     * Connecting here pairs with the disconnect in onPause, so each resume asks for a fresh fix.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!application.isLoggedIn() && !isFinishing()) {
            LoginActivity_.intent(this).startForResult(LOGIN_CODE);
        }

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Back from the login screen: RESULT_OK fills the user fields, while any other code, including
     * a back press, closes this form.
     */
    @OnActivityResult(LOGIN_CODE)
    void onLoginResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            setupFieldsWithLogin();
        } else {
            finish();
        }
    }

    /**
     * Updates are removed before the disconnect, because removeLocationUpdates only acts on a
     * connected client.
     */
    @Override
    public void onPause() {
        stopLocationUpdates();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        super.onPause();
    }

    /**
     * Adds only the LocationServices API and registers this activity for callbacks; connecting is
     * left to onResume.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * High accuracy, 1500 ms interval, 700 ms fastest interval and one update only, so the request
     * ends by itself after the first fix reaches onLocationChanged.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1500)
                .setFastestInterval(700)
                .setNumUpdates(1);
    }

    /**
     * Starts updates only with Play Services present and a connected client; otherwise it does
     * nothing until the next onConnected.
     */
    void getUserLocation() {
        if (!isGooglePlayServicesAvailable(false)) return;

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            startLocationUpdates();
    }

    /**
     * While disconnected nothing is removed, but the log line is still written.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

        Log.d("Fused Location", "Location update stopped");
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status returns false, and it shows
     * the error dialog only when the flag is true; both calls in this class pass false.
     */
    private boolean isGooglePlayServicesAvailable(boolean showDialogIfNotInstalled) {
        boolean serviceIsAvaliable;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS) {
            serviceIsAvaliable = true;
        } else {
            serviceIsAvaliable = false;

            if (showDialogIfNotInstalled) {
                GooglePlayServicesUtil.getErrorDialog(status, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }

        return serviceIsAvaliable;
    }

    /**
     * Reached after the connect in onResume succeeds; each location lookup starts from here.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.e("Fused Location", "Connection success");

        getUserLocation();
    }

    /**
     * Either fine or coarse permission is enough. With neither, it asks for both and returns, and
     * onRequestPermissionsResult starts the updates itself once one is granted.
     */
    protected void startLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.d("LOCALIZACAO", "startLocationUpdates: nao ta permitido");

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    COD_REQUEST_LOCALIZACAO);

        }else{
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            Log.d("Fused Location", "Location update started");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        // grantResults follows the order of the requested array: index 0 is the fine location
        // answer, index 1 the coarse one, and either is enough. Permission is checked again
        // because requestLocationUpdates requires it. While the client is disconnected (the
        // prompt paused the screen), onResume reconnects and onConnected starts the updates.
        if (requestCode == COD_REQUEST_LOCALIZACAO) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission granted");
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
                        && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    Log.d("Fused Location", "Location update started");
                }

            } else {

                // permission denied
                this.setEndereco(null);
            }
        } else if (requestCode == PrimePhotoChooserHelper.PERMISSIONS_REQUEST) {
            // Photo permission answers go to the helper with both arrays as received.
            fotoHelper.onRequestPermissionsResult(permissions, grantResults);
        }

    }

    /**
     * Only logged; the client is connected again only by the next onResume.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("Fused Location", "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Fused Location", "Connection failed");
    }

    /**
     * Receives the single fix from the request; a null location is reported as a failure through
     * setEndereco(null).
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.e("Fused Location", "new location");

        if (location != null) {
            this.lastLocation = location;
            // Geocoding blocks on I/O, so this call is routed to a background thread.
            getAddressFromLocation(location.getLatitude(), location.getLongitude());
        } else {
            setEndereco(null);
        }

    }

    /**
     * Takes at most one address, joins its lines with ", " and appends the country. Example: lines
     * "Rua A, 10" and "Centro" with country "Brasil" give "Rua A, 10, Centro, Brasil". A null or
     * empty list leaves the field unchanged, and an exception shows the failure toast.
     */
    @Background
    void getAddressFromLocation(double lat, double lng) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);

            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                StringBuilder sb = new StringBuilder();
                // Inclusive bound because getMaxAddressLineIndex is the last valid index; a value
                // of -1 skips the loop and leaves only the country.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append(", ");
                }
                sb.append(address.getCountryName());
                setEndereco(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            setEndereco(null);
        }
    }


    /**
     * Copies name, phone and email from the logged-in Usuario and does nothing when logged out. It
     * runs from init and again after a successful login.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setupFieldsWithLogin() {
        if (application.isLoggedIn()) {
            Usuario user = application.getUsuario();
            nome.setText(user.getNome());
            telefone.setText(user.getTelefone());
            email.setText(user.getEmail());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Validation stops at the first invalid field, in the order name, email, phone, address. That
     * field's message is toasted and nothing is sent; the dialog appears only after all four pass.
     */
    @Click
    void sendButtonClicked() {
        String nomeString = nome.getText().toString();
        String emailString = email.getText().toString();
        String enderecoString = endereco.getText().toString();
        String telefoneString = telefone.getText().toString();

        try {
            IxnorioUtils.validaNome(this, nomeString);
            IxnorioUtils.validaEmail(this, emailString);
            IxnorioUtils.validaTelefone(this, telefoneString);
            IxnorioUtils.validaEndereco(this, enderecoString);

            // tudo ok, envia o email
            dialog.show();

            String msg = getMessageFromFormData();
            String assunto = "Help Luz Serra - Nova ocorrência";

            // Null when no photo was chosen, in which case sendMail receives a null image path.
            File foto = fotoHelper.getPhotoFile();

            sendMail(
                    assunto,
                    msg,
                    emailString,
                    foto == null ? null : foto.getPath()
            );

        } catch (InvalidFormDataException e) {
            showToast(e.getMessage());
        }
    }


    /**
     * Builds the HTML body in this order: user block, a list of the checked problems using each
     * checkbox's label, then address, reference point, post numbers and extra info. Each typed
     * value and label is HTML-encoded before insertion. With no box checked, the list is an empty
     * <ul></ul>.
     */
    String getMessageFromFormData() {
        StringBuilder sb = new StringBuilder("");
        sb.append("<h2>Nova ocorrência recebida</h2> <h3><u>Informações sobre o usuário</u></h3>")
                .append("<b>Nome:</b> ").append(htmlText(nome.getText().toString()))
                .append("<br/><b>Email:</b> ").append(htmlText(email.getText().toString()))
                .append("<br/><b>Telefone:</b> ").append(htmlText(telefone.getText().toString()))
                .append("<br/><br/><h3><u>Detalhes da Ocorrência</u></h3>");

        // checked problems
        CheckBox[] cbs = {
                lampadaApagadaDeNoite,
                lampadaAcesaDeDia,
                posteOuLuminariaQuebrada,
                lampadaAcendendoOuApagando,
                furtoOuVandalismo
        };

        sb.append("<ul>");
        for (CheckBox cb : cbs) {
            if (cb.isChecked()) {
                sb.append("<li>").append(htmlText(cb.getText().toString())).append("</li>");
            }
        }
        sb.append("</ul>");

        // others detail
        sb.append("<b>Local da ocorrência:</b> ").append(htmlText(endereco.getText().toString()))
                .append("<br/><b>Ponto de referência:</b> ").append(htmlText(pontoReferencia.getText().toString()))
                .append("<br/><b>Número do(s) poste(s):</b> ").append(htmlText(numeroPostes.getText().toString()))
                .append("<br/><b>Informações adicionais:</b> ").append(htmlText(infoAdicionais.getText().toString()));

        return sb.toString();
    }

    /**
     * Null becomes an empty string before encoding. For example, "a<b" becomes "a&lt;b".
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(IxnorioUtils.blankIfNull(value));
    }

    /**
     * Dismisses the dialog if it is showing, toasts, returns RESULT_OK to the caller and closes
     * the form.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void sendMailSuccess() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        showToast("Ocorrência enviada com sucesso.");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Dismisses the dialog but keeps the form open with its data, so the user can try sending
     * again.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void sendMailError() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        showToast("Ocorreu um erro ao tentar enviar a ocorrência.");
    }

    /**
     * Runs off the UI thread because the send blocks, and mails the report to HELP_LUZ_MAIL and to
     * the user. A false return or any exception from send leads to sendMailError; only a true
     * return closes the form.
     */
    @Background
    void sendMail(String assunto, String msg, String userMail, String imagePath) {
        Mail mail = new Mail("remetente@mailer.example", "YOUR_MAIL_PASSWORD");

        mail.setFrom("remetente@mailer.example");
        mail.setTo(HELP_LUZ_MAIL, userMail);
        mail.setBody(msg);
        mail.setSubject(assunto);

        // imagePath is null when no photo was chosen.
        mail.setImage(imagePath);

        try{
            if(mail.send()) {
                sendMailSuccess();
            } else {
                sendMailError();
            }
        } catch(Exception e) {
            sendMailError();
            e.printStackTrace();
        }
    }

    /**
     * Camera and gallery results (CAMERA_REQUEST, GALERIA_REQUEST) go to fotoHelper unchanged.
     */
    @OnActivityResult(PrimePhotoChooserHelper.CAMERA_REQUEST)
    void onCameraResult(int resultCode) {
        fotoHelper.onCameraResult(resultCode);
    }

    /**
     * The result Intent is passed on unchanged with the code.
     */
    @OnActivityResult(PrimePhotoChooserHelper.GALERIA_REQUEST)
    void onGalleryResult(int resultCode, Intent data) {
        fotoHelper.onGalleryResult(resultCode, data);
    }

}
