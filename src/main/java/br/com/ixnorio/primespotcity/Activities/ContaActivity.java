/*
 * Lets a logged-in user update their account data, request a password-reset email, or log out.
 * AndroidAnnotations runs afterInject before init, so the REST client has its root URL and error
 * handler before any request is made; init then reads the stored user from PrimeApplication and
 * fills the fields. Network calls run in @Background methods, and each one dismisses the shared
 * progress dialog and reports through showToast, both posted back to the UI thread. The
 * login_hotspot resource flag picks which update endpoint is called and how the returned user is
 * saved.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.PostParams;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseLogin;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.InfoUsuario;
import br.com.ixnorio.primespotcity.Models.Usuario;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_conta)
public class ContaActivity extends AppCompatActivity {

    @App
    PrimeApplication app;

    @ViewById
    EditText cpf, nome, email, telefone;

    @RestService
    RestApi restApi;

    @Bean
    MyErrorHandler myErrorHandler;

    /**
     * Shared by all requests: shown on the UI thread just before a background call starts and
     * dismissed by doneProgress once that call returns.
     */
    ProgressDialog dialog;

    /**
     * Stored user read once in init; its id, password, CPF and email feed the requests below.
     */
    Usuario usuario;

    @AfterViews
    void init() {

        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Por favor, aguarde...");
        // Not cancelable, so the user can't dismiss it while a request is still running.
        dialog.setCancelable(false);

        usuario = app.getUsuario();
        if(usuario == null) {
            // finish() does not end this method: the CPF mask below is still attached before the
            // activity closes.
            finish();
            showToast("É preciso estar logado para ver seus dados");
        } else {
            setInfoUsuario();
        }

        // Attaches a Mask with the pattern ###.###.###-##, which has eleven digit slots, to the
        // CPF field.
        cpf.addTextChangedListener(new Mask("###.###.###-##", cpf));
    }

    @AfterInject
    void afterInject() {
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    void setInfoUsuario() {
        cpf.setText(usuario.getCpf());
        nome.setText(usuario.getNome());
        email.setText(usuario.getEmail());
        telefone.setText(usuario.getTelefone());
    }

    /**
     * Only name and phone are read from the form and checked for emptiness; the password, CPF and
     * email sent come from the stored user, so edits typed into the cpf and email fields are not
     * sent.
     */
    @Click
    void confirmarClicked(){

        String nomeStr = nome.getText().toString();
        String telefoneStr = telefone.getText().toString();
        
        if(nomeStr.isEmpty()) {
            Toast.makeText(this, "Nome não deve ser vazio", Toast.LENGTH_SHORT).show();
        } else if(telefoneStr.isEmpty()) {
            Toast.makeText(this, "Telefone não deve ser vazio", Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            if (!getResources().getBoolean(R.bool.login_hotspot)) {
                enviaDados(nomeStr, telefoneStr, usuario.getSenha());
            } else {
                enviaDadosHotspot(nomeStr, telefoneStr, usuario.getSenha(), usuario.getCpf(), usuario.getEmail());
            }
        }

    }

    @Background
    void enviaDados(String nome, String telefone, String senha) {
        // A null response or a false status both count as failure; on success the server's user
        // object is saved together with the stored password.
        Usuario response = restApi.atualizaDados(usuario.getId(),PostParams.atualizaParams(nome, telefone, senha));
        doneProgress();
        if(response != null && response.getStatus()){
            showToast("Dados atualizados");
            app.saveUsuario(response, usuario.getSenha());
            finish();
        } else {
            showToast("Não foi possível atualizar seus dados no momento");
        }
    }

    @Background
    void enviaDadosHotspot(String nome, String telefone, String senha, String cpf, String email) {

        ResponseLogin response = restApi.atualizaDadosHotspot(this.usuario.getId(), PostParams.atualizaParams(nome, telefone, senha, cpf, email));

        doneProgress();

        // Success needs a non-null response, a true status and non-null dados; the saved user is
        // rebuilt from those dados, with the numeric id turned into a String and the password
        // passed in, which confirmarClicked took from the stored user.
        if (response != null && response.getStatus() && response.getDados() != null) {

            showToast("Dados atualizados");

            InfoUsuario userInfo = response.getDados();
            app.saveUsuario(new Usuario(String.valueOf(userInfo.getId()),
                            userInfo.getNome(),
                            userInfo.getEmail(),
                            senha,
                            userInfo.getCelular(),
                            userInfo.getCpf()
                    ),
                    this.usuario.getSenha());
            finish();

        } else {
            showToast("Não foi possível atualizar seus dados no momento");
        }
    }

    @Click
    void alterarSenhaClicked() {
        // The dialog is shown here on the UI thread because enviarEmailSenha runs in the
        // background.
        dialog.show();
        enviarEmailSenha();
    }

    @Background
    void enviarEmailSenha() {
        Usuario response = restApi.recuperarSenha(PostParams.recuperarSenhaParams(usuario.getEmail()));
        doneProgress();
        // The reset counts as sent only when the response exists, carries no error and has a true
        // status.
        if(response != null && response.getError() == null && response.getStatus()) {
            showToast("Um email foi enviado para o endereço fornecido com as instruções..");
            finish();
        } else {
            showToast("Ocorreu um erro ao tentar recuperar sua senha.");
        }
    }

    @Click
    void btnLogoutClicked(){
        // Clears the session through PrimeApplication and closes the screen with no server call.
        app.logout();
        finish();
    }

    @UiThread
    void doneProgress() {
        // The dialog is null only until init has run.
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posted to the UI thread because the background request methods call it.
     */
    @UiThread
    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
