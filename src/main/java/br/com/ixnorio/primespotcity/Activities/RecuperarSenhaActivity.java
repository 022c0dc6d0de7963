/*
 * Password-recovery screen. recuperarClicked validates the typed email, shows a blocking progress
 * dialog and hands the email to tryRecuperar, which runs off the UI thread. tryRecuperar calls one
 * of two REST endpoints, chosen by the login_hotspot boolean resource, and reports through the
 * UI-thread callbacks. Those callbacks dismiss the dialog, show a toast and, on success, finish
 * with RESULT_OK. afterInject must run before any request so that restApi has its root URL and
 * error handler. The shared dialog field is created in init and reused by every callback.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.InvalidFormDataException;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.PostParams;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseNovaSenha;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_recuperar)
public class RecuperarSenhaActivity extends AppCompatActivity {

    @App
    PrimeApplication application;
    @ViewById
    EditText email, celular, cpf, senha, senha2;
    @ViewById
    Button verificar, recuperar;
    @ViewById
    LinearLayout recuperarHotspot;

    @Bean
    MyErrorHandler myErrorHandler;

    /**
     * Created in init. The click handler shows it, and each result callback dismisses it.
     */
    ProgressDialog dialog;

    @RestService
    RestApi restApi;

    /**
     * Runs after injection and before views exist. It points every RestApi call at the ws_url
     * string resource and routes REST errors to myErrorHandler.
     */
    @AfterInject
    void afterInject(){
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The toolbar home arrow behaves like the system back button.
     */
    @OptionsItem(android.R.id.home)
    public void homeSelected(){
        onBackPressed();
    }

    @AfterViews
    void init(){
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Por favor, aguarde...");
        // Not cancelable, so the user cannot dismiss the dialog while a request is still pending.
        dialog.setCancelable(false);
        recuperarHotspot.setVisibility(View.GONE);
    }

    @Click
    void recuperarClicked(){
        String emailString = email.getText().toString();
        try {
            // validaEmail throws InvalidFormDataException on a bad address. In that case the
            // dialog and request are skipped and only the exception message is toasted.
            IxnorioUtils.validaEmail(this, emailString);
            dialog.show();
            tryRecuperar(emailString);
        } catch (InvalidFormDataException e) {
            showToast(e.getMessage());
        }
    }

    @Click
    void backToLoginClicked(){
        finish();
    }

    /**
     * REUSE runs the body directly when already on the UI thread and posts it there otherwise, so
     * background code can call these methods.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recuperarSuccess(String msg){
        // Checks that the dialog exists and is showing before dismissing, so the callback still
        // works if the dialog was never shown.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        showToast(msg);
        // RESULT_OK tells a caller that started this screen for a result that recovery succeeded.
        setResult(RESULT_OK);
        finish();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void recuperarError(String error){
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // A null server message falls back to a fixed Portuguese error text.
        String msgErro = error != null ? error : "Ocorreu um erro ao tentar recuperar sua senha. Verifique seus dados e tente novamente.";
        showToast(msgErro);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void verificarSuccess(){
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Replaces the CPF, phone and verify controls with the two password fields and the recover
        // button.
        verificar.setVisibility(View.GONE);
        cpf.setVisibility(View.GONE);
        celular.setVisibility(View.GONE);
        senha.setVisibility(View.VISIBLE);
        senha2.setVisibility(View.VISIBLE);
        recuperar.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void verificarError(String error){
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        String msgErro = error != null ? error : "Ocorreu um erro ao tentar verificar seu cadastro. Verifique seus dados e tente novamente.";
        showToast(msgErro);
    }

    @Background
    void tryRecuperar(String email){
        // The resource flag selects the endpoint. Both endpoints receive the same email
        // parameters.
        if (getResources().getBoolean(R.bool.login_hotspot)) {
            Usuario user = restApi.recuperarSenha(PostParams.recuperarSenhaParams(email));
            // Success needs a non-null user, no error and a true status. For example, status true
            // with error "x" still goes to recuperarError("x").
            if (user != null && user.getError() == null && user.getStatus())
            recuperarSuccess("Um email foi enviado para o endereço fornecido com as instruções..");
            else
                recuperarError(user != null ? user.getError() : null);
        } else {
            // Success here needs only a non-null response with a true status. Otherwise the
            // response message, or null, goes to recuperarError.
            ResponseNovaSenha responseNovaSenha = restApi.novaSenha(PostParams.recuperarSenhaParams(email));
            if (responseNovaSenha != null && responseNovaSenha.getStatus())
                recuperarSuccess("Sua senha foi modificada com sucesso!");
            else
                recuperarError(responseNovaSenha != null ? responseNovaSenha.getMsg() : null);
        }
    }
}
