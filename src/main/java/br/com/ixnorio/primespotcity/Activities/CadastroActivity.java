/*
 * Registration screen that collects name, email, password and confirmation, phone and CPF. On
 * submit, IxnorioUtils validates each field in turn, a blocking progress dialog is shown, and a
 * background method posts the data to one of two REST calls chosen by the boolean resource
 * login_hotspot. Each background call reports through a UI-thread method that dismisses the dialog
 * and then either finishes with RESULT_OK or shows an error toast. The REST client gets its root
 * URL and error handler in afterInject, which must run before any request. init skips the
 * CPF-check step at start by hiding its button and showing the remaining fields.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.InvalidFormDataException;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primelanlib.Utils.Views.ExpandableHeightGridView;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.PostParams;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseCadastro;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseCpf;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.Mask;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_cadastro)
public class CadastroActivity extends AppCompatActivity {

    @ViewById
    ExpandableHeightGridView gridView;
    @ViewById
    EditText email;
    @ViewById
    EditText senha;
    @ViewById
    EditText senhaConfirm;
    @ViewById
    EditText nome;
    @ViewById
    EditText telefone;
    @ViewById
    EditText cpf;

    @ViewById
    LinearLayout maisDados;

    @ViewById
    Button verificarCpf;

    @App
    PrimeApplication application;

    /**
     * Optional email passed by the caller, used only to prefill the email field in init.
     */
    @Extra
    String emailUser;

    @Pref
    MySharedPreferences_ preferences;

    @RestService
    RestApi restApi;
    @Bean
    MyErrorHandler myErrorHandler;
    /**
     * Built in init and shared by every result method, each of which dismisses it only when it is
     * showing.
     */
    ProgressDialog dialog;

    @AfterInject
    void afterInject() {
        // Every restApi call depends on this root URL, so this must run before the first click can
        // reach tryCadastro or tryCadastroHotspot.
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Shows the up arrow; homeSelected maps its press to the back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        onBackPressed();
    }

    @AfterViews
    void init() {

        // Skipped for both null and empty extras, leaving whatever the layout holds.
        if (emailUser != null && !emailUser.isEmpty()) {
            email.setText(emailUser);
        }

        // The mask reformats the phone as the user types, for example 11987654321 becomes
        // (11)98765-4321.
        telefone.addTextChangedListener(new Mask("(##)#####-####", telefone));
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Por favor, aguarde...");
        dialog.setCancelable(false);

        // The CPF check is bypassed at start: the verify button is hidden and the full form is
        // shown at once.
        verificarCpf.setVisibility(View.GONE);
        maisDados.setVisibility(View.VISIBLE);
    }

    @Click
    void cadastrarClicked() {
        String nomeString = nome.getText().toString();
        String emailString = email.getText().toString();
        String senhaString = senha.getText().toString();
        String senhaConfirmString = senhaConfirm.getText().toString();
        String telefoneString = telefone.getText().toString();
        String cpfString = cpf.getText().toString();


        // Validation stops at the first field that throws InvalidFormDataException; its message is
        // toasted and neither the dialog nor any request is started.
        try {
            IxnorioUtils.validaNome(this, nomeString);
            IxnorioUtils.validaEmail(this, emailString);
            IxnorioUtils.validaAmbasSenhas(this, senhaString, senhaConfirmString);
            IxnorioUtils.validaTelefone(this, telefoneString);
            IxnorioUtils.validaCpf(this, cpfString);
            // Shown before dispatch; cadastroSuccess, cadastroHotspotSuccess and cadastroError
            // dismiss it.
            dialog.show();

            // The hotspot flow calls a different endpoint and does not save the user locally; the
            // user must confirm the email first.
            if (getResources().getBoolean(R.bool.login_hotspot)) {
                tryCadastroHotspot(nomeString, emailString, senhaString, telefoneString, cpfString);
            } else {
                tryCadastro(nomeString, emailString, senhaString, telefoneString, cpfString);
            }
        } catch (InvalidFormDataException e) {
            showToast(e.getMessage());
        }
    }

    @Click
    void verificarCpfClicked() {
        String cpfString = cpf.getText().toString();
        try {
            IxnorioUtils.validaCpf(this, cpfString);
            dialog.show();
            verificaCpf(cpfString);
        } catch (InvalidFormDataException e) {
            showToast(e.getMessage());
        }
    }

    @Click
    void backToLoginClicked() {
        finish();
    }

    /**
     * REUSE runs the body directly when already on the main thread and posts it there otherwise,
     * so background methods can call it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void cadastroSuccess() {
        // The null check covers calls made before init has built the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        showToast("Cadastro efetuado com sucesso.");
        // RESULT_OK tells a caller that started this screen for a result that the account now
        // exists.
        setResult(RESULT_OK);
        finish();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void cadastroHotspotSuccess() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Not cancelable, so the screen only closes, with RESULT_OK, through the OK button.
        new AlertDialog.Builder(this)
                .setMessage("Cadastro realizado com sucesso! Confirme seu e-mail para efetuar o login")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void cadastroError(String error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A null error, from a null response or one without a message, falls back to the generic
        // message.
        String message;
        if (error != null) {
            message = error;
        } else {
            message = "Ocorreu um erro ao tentar realizar o cadastro. Verifique seus dados e tente novamente.";
        }

        showToast(message);
    }

    @Background
    void tryCadastro(String nome, String email, String senha, String telefone, String cpf) {
        // Runs off the main thread because the REST call blocks until the server answers or the
        // error handler returns.
        Usuario user = restApi.createUsuario(PostParams.createUserParams(nome, email, senha, telefone, cpf));

        // Success needs a non-null user with no error and a true status; anything else goes to
        // cadastroError.
        if (user != null && user.getError() == null && user.getStatus()) {
            // The entered password is saved along with the returned user, since the server
            // response is not read for it.
            application.saveUsuario(user, senha);
            cadastroSuccess();
        } else {
            cadastroError(user != null ? user.getError() : null);
        }
    }

    @Background
    void tryCadastroHotspot(String nome, String email, String senha, String telefone, String cpf) {
        ResponseCadastro response = restApi.cadastrar(PostParams.createUserParams(nome, email, senha, telefone, cpf));
        // Only a true status counts; a false status passes the server's msg to cadastroError.
        if (response != null && response.getStatus()) {
            cadastroHotspotSuccess();
        } else {
            cadastroError(response != null ? response.getMsg() : null);
        }
    }

    // The CPF lookup is not performed here.
    @Background
    void verificaCpf(String cpf) {
    }

    /**
     * Without REUSE, this is always posted to the main thread, even when called from it.
     */
    @UiThread
    void resultadoCpf(ResponseCpf response) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (response != null) {
            // A true status and a true pmv both lead to the same prompt to go to the login screen.
            if (response.getStatus()) {
                new AlertDialog.Builder(this)
                        .setMessage("Esse CPF já possui cadastro. Gostaria de fazer login?")
                        .setPositiveButton("Ir para a tela de login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish comes before starting the login screen, so this screen is
                                // not left under it; the context is still valid for start.
                                finish();
                                LoginActivity_.intent(CadastroActivity.this).start();
                            }
                        })
                        .show();
            } else if (response.getPmv()) {
                new AlertDialog.Builder(this)
                        .setMessage("Esse CPF já possui cadastro. Gostaria de fazer login?")
                        .setPositiveButton("Ir para a tela de login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                LoginActivity_.intent(CadastroActivity.this).start();
                            }
                        })
                        .show();
            } else {
                // A CPF that is not registered reveals the remaining form fields.
                verificarCpf.setVisibility(View.GONE);
                maisDados.setVisibility(View.VISIBLE);
            }
        } else {
            // A null response means the check failed, not that the CPF is unknown, so the user is
            // asked to retry.
            showToast("Não foi possível verificar seu CPF. Tente novamente.");
        }
    }
}
