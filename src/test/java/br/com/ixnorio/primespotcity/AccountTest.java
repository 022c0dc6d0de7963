/*
 * Robolectric tests that drive the account flows through the app's real screens: registration,
 * login, screens that need a login, password recovery, editing the account, and logout. Before
 * each test, setUp gets the shared test server, which starts only once per JVM, and marks the app
 * as opened before. The helpers type into fields and tap buttons, and each Steps.tap settles the
 * app before returning. Activity results are handed back by hand with Steps.giveResult. Assertions
 * read the latest toast, the user the application holds or stored, and the data and mails the
 * server received.
 */
package br.com.ixnorio.primespotcity;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import br.com.ixnorio.primespotcity.Activities.CadastroActivity_;
import br.com.ixnorio.primespotcity.Activities.ContaActivity_;
import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.Activities.HelpLuzActivity_;
import br.com.ixnorio.primespotcity.Activities.LoginActivity_;
import br.com.ixnorio.primespotcity.Fragments.eSic.TicketsFragment;
import br.com.ixnorio.primespotcity.Models.Usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: registration, login, the screens behind it, password reset, the account and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The server must exist before any screen opens, because server() also points the app's JVM
     * settings at it; notFirstRun keeps the first-launch prompt and tutorial from starting in
     * front of the screen under test.
     */
    @Before
    public void setUp() throws Exception {
        AppTests.server();
        Steps.notFirstRun();
    }

    static Activity login() throws Exception {
        // AppTests.start builds, sets up and settles the activity, so the returned login screen is
        // ready for typing.
        return AppTests.start(LoginActivity_.intent(Steps.app()).get());
    }

    static void logIn(Activity login, String email, String senha) throws Exception {
        // Both fields are overwritten on each call, so one login screen can take several attempts
        // in a row.
        Steps.type(login, R.id.email, email);
        Steps.type(login, R.id.senha, senha);
        Steps.tap(login, R.id.entrar);
    }

    static String field(Activity activity, int id) {
        // Only EditText ids may be passed; any other view type fails the cast.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Fills the registration form and sends it; the e-mail is already there. */
    static void register(Activity cadastro, String nome, String senha, String confirmacao, String cpf) throws Exception {
        // The e-mail is not typed here: it arrives through the intent, either from the login
        // screen or from emailUser.
        Steps.type(cadastro, R.id.nome, nome);
        // The phone is typed as bare digits; the tests expect the screen to show it as
        // "(27)98888-7777".
        Steps.type(cadastro, R.id.telefone, "27988887777");
        Steps.type(cadastro, R.id.senha, senha);
        Steps.type(cadastro, R.id.senha_confirm, confirmacao);
        Steps.type(cadastro, R.id.cpf, cpf);
        Steps.tap(cadastro, R.id.cadastrar);
    }

    static int mailsTo(String email) throws Exception {
        int n = 0;
        for (Map<String, Object> m : AppTests.server().receivedMails()) {
            // Only recovery mails count, and the address is matched as a substring of "to"; fresh
            // addresses from newEmail keep earlier tests' mails out of the count.
            if (String.valueOf(m.get("to")).contains(email) && "Recuperação de senha".equals(m.get("subject"))) n++;
        }
        return n;
    }

    @Test
    public void registrationLogsTheNewUserIn() throws Exception {
        // A new e-mail and CPF on every run keep the server from refusing them as already
        // registered.
        String email = Steps.newEmail();
        String cpf = Steps.newCpf();
        Activity login = login();
        Steps.type(login, R.id.email, email);
        Steps.tap(login, R.id.cadastrar);
        Activity cadastro = AppTests.follow(login);
        assertEquals(email, field(cadastro, R.id.email));

        register(cadastro, "Joana Souza", "minhasenha", "minhasenha", cpf);
        assertEquals("(27)98888-7777", field(cadastro, R.id.telefone));
        assertEquals("Cadastro efetuado com sucesso.", Steps.toast());
        assertTrue(cadastro.isFinishing());
        // The login screen started the registration screen for a result; it finishes with
        // RESULT_OK only after it receives that result.
        Steps.giveResult(login, cadastro);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        Usuario user = Steps.app().getUsuario();
        assertEquals("Joana Souza", user.getNome());
        assertEquals(cpf, user.getCpf());
        // The match depends on the server storing these keys next to each other and in this order.
        assertTrue(AppTests.server().data("cidadaos").contains("\"email\":\"" + email + "\",\"senha\":\"minhasenha\",\"telefone\":\"(27)98888-7777\""));
    }

    @Test
    public void registrationChecksTheFormAndTheServer() throws Exception {
        Activity cadastro = AppTests.start(CadastroActivity_.intent(Steps.app())
                .emailUser("maria.silva@exemplo.com.br").get());
        // Each send tests one rule: first an empty name, then passwords that differ, then a bad
        // CPF, and finally an e-mail that already belongs to Maria.
        register(cadastro, "", "a", "a", Steps.newCpf());
        assertEquals("Preencha o nome", Steps.toast());
        register(cadastro, "Maria", "abc123", "abc124", Steps.newCpf());
        assertEquals("As senhas não conferem", Steps.toast());
        // With newCpf's check-digit rule, 123456789 yields the digits 0 and then 9, so "-00" fails
        // on the second digit.
        register(cadastro, "Maria", "abc123", "abc123", "123.456.789-00");
        assertEquals("CPF inválido", Steps.toast());
        register(cadastro, "Maria", "abc123", "abc123", Steps.newCpf());
        assertEquals("Já existe um cadastro com este e-mail.", Steps.toast());
        assertFalse(cadastro.isFinishing());
        assertFalse(Steps.app().isLoggedIn());
    }

    @Test
    public void loginKeepsTheUserAcrossRestarts() throws Exception {
        Activity login = login();
        Steps.type(login, R.id.email, "maria.silva@exemplo.com.br");
        Steps.type(login, R.id.senha, "senha123");
        shadowOf(login).setCurrentFocus(null); // the answer comes while no view holds the focus
        Steps.tap(login, R.id.entrar);
        assertEquals("Login feito com sucesso.", Steps.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        Steps.app().usuario = null; // a new process: only what was stored is left
        assertTrue(Steps.app().isLoggedIn());
        // The CPF and password come back from storage, the same values as Steps.MARIA.
        assertEquals("529.982.247-25", Steps.app().getUsuario().getCpf());
        assertEquals("senha123", Steps.app().getUsuario().getSenha());
    }

    @Test
    public void loginMistakesGiveTheirMessages() throws Exception {
        Activity login = login();
        logIn(login, "", "senha123");
        assertEquals("Preencha o e-mail", Steps.toast());
        logIn(login, "maria.silva@exemplo.com.br", "errada");
        assertEquals("E-mail ou senha incorretos.", Steps.toast());
        // While these steps run, every HTTP request goes through a proxy on port 1 and so fails;
        // the proxy settings are restored in a finally block. The Callable returns null because
        // its type is Void.
        Steps.offline(() -> {
            logIn(login, "maria.silva@exemplo.com.br", "senha123");
            return null;
        });
        assertEquals("Ocorreu um erro ao tentar realizar o login. Verifique seus dados e tente novamente.", Steps.toast());
        assertFalse(login.isFinishing());
        assertFalse(Steps.app().isLoggedIn());
    }

    @Test
    public void screensThatNeedALoginCarryOnAfterIt() throws Exception {
        // The "e-SIC" section needs a login, so the section screen starts the login screen, and
        // follow opens that screen.
        Activity esic = AppTests.start(ContentActivity_.intent(Steps.app()).screenTitle("e-SIC").get());
        Activity login = AppTests.follow(esic);
        logIn(login, "maria.silva@exemplo.com.br", "senha123");
        Steps.giveResult(esic, login);
        // Once the result arrives, the section goes on to the tickets list in its content frame.
        assertTrue(((android.support.v4.app.FragmentActivity) esic).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TicketsFragment);

        Steps.app().logout();
        // Settling after logout lets background work finish before the next screen starts.
        AppTests.settle();
        Activity luz = AppTests.start(HelpLuzActivity_.intent(Steps.app()).get());
        // Intents of other activities that the help screen started are skipped until a login
        // intent is found.
        login = AppTests.start(Steps.next(luz, LoginActivity_.class));
        logIn(login, "maria.silva@exemplo.com.br", "senha123");
        Steps.giveResult(luz, login);
        assertEquals("Maria da Silva", field(luz, R.id.nome));
    }

    @Test
    public void forgotPasswordReachesTheServerAndItsAnswerShows() throws Exception {
        // newCitizen registers the user through a direct POST, so the recovery screen finds a real
        // account.
        Usuario ana = Steps.newCitizen();
        Activity login = login();
        Steps.tap(login, R.id.esqueceu);
        Activity recuperar = AppTests.follow(login);
        // An unknown address shows a toast and leaves the screen open for another attempt.
        Steps.type(recuperar, R.id.email, "ninguem@exemplo.com.br");
        Steps.tap(recuperar, R.id.recuperar);
        assertEquals("Não encontramos um cadastro com este e-mail.", Steps.toast());

        Steps.type(recuperar, R.id.email, ana.getEmail());
        Steps.tap(recuperar, R.id.recuperar);
        assertEquals("Sua senha foi modificada com sucesso!", Steps.toast());
        assertEquals(1, mailsTo(ana.getEmail()));
        assertTrue(recuperar.isFinishing());
    }

    @Test
    public void accountShowsTheUserAndSavesNameAndPhone() throws Exception {
        Usuario ana = Steps.newCitizen();
        // Stores the user the way a login does, which is where ContaActivity reads it from.
        Steps.loggedIn(ana);
        Activity conta = AppTests.start(ContaActivity_.intent(Steps.app()).get());
        assertEquals(ana.getCpf(), field(conta, R.id.cpf));
        assertEquals(ana.getEmail(), field(conta, R.id.email));
        assertEquals("Ana Teste", field(conta, R.id.nome));
        assertEquals("(27)98765-4321", field(conta, R.id.telefone));

        // An empty name is refused before anything is saved or sent.
        Steps.type(conta, R.id.nome, "");
        Steps.tap(conta, R.id.confirmar);
        assertEquals("Nome não deve ser vazio", Steps.toast());
        Steps.type(conta, R.id.nome, "Ana Atualizada");
        Steps.type(conta, R.id.telefone, "(27)91111-2222");
        Steps.tap(conta, R.id.confirmar);
        assertEquals("Dados atualizados", Steps.toast());
        assertTrue(conta.isFinishing());
        assertEquals("Ana Atualizada", Steps.app().getUsuario().getNome());
        assertEquals("(27)91111-2222", Steps.app().getUsuario().getTelefone());
        // The match depends on nome coming just before email in the stored JSON.
        assertTrue(AppTests.server().data("cidadaos").contains("\"nome\":\"Ana Atualizada\",\"email\":\"" + ana.getEmail() + "\""));
    }

    @Test
    public void changePasswordMailsTheResetAndLogoutEndsEverything() throws Exception {
        Usuario ana = Steps.newCitizen();
        Steps.loggedIn(ana);
        Activity conta = AppTests.start(ContaActivity_.intent(Steps.app()).get());
        Steps.tap(conta, R.id.alterarSenha);
        assertEquals("Um email foi enviado para o endereço fornecido com as instruções..", Steps.toast());
        assertEquals(1, mailsTo(ana.getEmail()));

        assertEquals(2, Steps.app().checkInternetPublicaStatus());
        // The count is taken before logout so the check below can require that logout ends exactly
        // one session.
        int sessions = InternetPublicaTest.sessions();
        conta = AppTests.start(ContaActivity_.intent(Steps.app()).get());
        Steps.tap(conta, R.id.btnLogout);
        assertTrue(conta.isFinishing());
        assertFalse(Steps.app().isLoggedIn());
        // Logout must also delete the stored user JSON; otherwise isLoggedIn could reload it.
        assertFalse(new MySharedPreferences_(Steps.app()).jsonUsuario().exists());
        assertEquals("the hotspot session ended", sessions - 1, InternetPublicaTest.sessions());
    }
}
