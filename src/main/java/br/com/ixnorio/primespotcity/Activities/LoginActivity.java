/*
 * Lets a user sign in with email and password and reports the outcome to the calling activity
 * through the result code. After injection the REST client gets its root URL and error handler,
 * and after views are bound a blocking progress dialog is prepared. The enter click validates both
 * fields on the UI thread, shows the dialog, then runs one of two background login calls chosen by
 * a boolean resource. On success each call saves the user in the application, then UI-thread
 * methods dismiss the dialog, show a toast, and set RESULT_OK and finish. Registration and
 * password recovery are launched from here.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.InvalidFormDataException;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.PostParams;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseLogin;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import com.facebook.CallbackManager;
import com.facebook.ProfileTracker;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity{

    /**
     * Request code that ties the registration launch to onResult; both use this constant, so its
     * value only needs to be unique among this activity's requests.
     */
    private static final int CADASTRO_REQUEST_CODE = 1634;
    CallbackManager callbackManager;
    ProfileTracker profileTracker;

    @App
    PrimeApplication application;

    @ViewById
    EditText email;

    @ViewById
    EditText senha;

    @RestService
    RestApi restApi;

    @Bean
    MyErrorHandler myErrorHandler;

    ProgressDialog dialog;

    @AfterInject
    void afterInject(){
        // Runs before any click handler can fire, so every REST call goes to the configured
        // service URL and its errors route through MyErrorHandler.
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setToolbar(Toolbar toolbar){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected(){
        onBackPressed();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init(){
        // Non-cancelable so the user cannot dismiss it and resubmit while a background login is
        // still running; in this class only dismissDialog closes it.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Por favor, aguarde...");
        dialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click
    void entrarClicked(){
        String emailString = email.getText().toString();
        String senhaString = senha.getText().toString();

        try {
            // Both validators signal bad input by throwing InvalidFormDataException, so the dialog
            // is shown only after both fields pass, and the exception message becomes the toast.
            IxnorioUtils.validaEmail(this, emailString);
            IxnorioUtils.validaSenha(this, senhaString);
            dialog.show();
            if(getResources().getBoolean(R.bool.login_hotspot)){
                tryLoginHotspot(emailString, senhaString);
            }else {
                tryLogin(emailString, senhaString);
            }
        } catch (InvalidFormDataException e) {
            showToast(e.getMessage());
        }
    }


    @Background
    void tryLogin(String email, String senha){
        final Usuario user = restApi.autenticaUsuario(PostParams.authenticateParams(email, senha));
        // A null response and a false status both count as failure; only a non-null user supplies
        // its own error text, otherwise loginError falls back to the generic message.
        if (user!= null && user.getStatus()){
            application.saveUsuario(user, senha);
            loginSuccess();
        }else {
            loginError(user!=null? user.getError():null);
        }
    }

    @Background
    void tryLoginHotspot(String email, String senha){
        ResponseLogin response = restApi.login(PostParams.authenticateParams(email, senha));
        if (response!= null && response.getStatus()){
            // Only id, name, phone and CPF come from the response; email and password are the
            // values typed in, and the id is converted with String.valueOf.
            Usuario usuario = new Usuario(String.valueOf(response.getDados().getId()), response.getDados().getNome(), email, senha, response.getDados().getCelular(), response.getDados().getCpf());
            application.saveUsuario(usuario, senha);
            loginSuccess();
        }else {
            loginError(response!=null? response.getMsg():null);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void dismissDialog(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void loginSuccess(){
        dismissDialog();
        showToast("Login feito com sucesso.");
        setResult(RESULT_OK);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before finishing so it does not linger over the caller's screen.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        finish();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void loginError(String error){
        dismissDialog();
        String message;
        if (error==null) {
            message = "Ocorreu um erro ao tentar realizar o login. Verifique seus dados e tente novamente.";
        }else{
            message = error;
        }
            showToast(message);
    }



    @Click
    void cadastrarClicked(){
        CadastroActivity_.intent(this).emailUser(email.getText().toString()).startForResult(CADASTRO_REQUEST_CODE);
    }

    @Click
    void esqueceuClicked(){
        RecuperarSenhaActivity_.intent(this).start();
    }

    @OnActivityResult(CADASTRO_REQUEST_CODE)
    void onResult(int resultCode) {
        // A successful registration is not enough on its own; the application must also report a
        // logged-in user before this screen passes RESULT_OK on.
        if (resultCode==RESULT_OK && application.isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that is still showing, for example when the activity is destroyed
        // mid-login, so its window is not left attached to a destroyed activity.
        dismissDialog();
        super.onDestroy();
    }
}
