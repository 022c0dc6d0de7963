package br.com.ixnorio.primespotcity;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The app's preferences. UNIQUE scope gives the file name "MySharedPreferences", the one the
 * committed MySharedPreferences_ opens. A String pref with no default starts as "".
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface MySharedPreferences {

    @DefaultBoolean(true)
    boolean firstLaunch();

    @DefaultString("{}")
    String jsonCidade();

    @DefaultString("{}")
    String jsonPrefeitura();

    @DefaultString("{}")
    String jsonNoticia();

    @DefaultString("[]")
    String jsonCategoria();

    @DefaultString("{}")
    String jsonEvento();

    @DefaultString("{}")
    String jsonLocal();

    @DefaultString("{}")
    String jsonServico();

    @DefaultString("{}")
    String jsonTransporte();

    @DefaultString("{}")
    String jsonProjeto();

    @DefaultString("{}")
    String jsonGabinete();

    @DefaultString("[{\"id\" : \"0\", \"descricao\" : \"Minha rua está com lixo acumulado há quase uma semana! Gostaria que algo fosse feito! Aguardo retorno.\", \"imagem\" : \"http://blogs.portalnoar.com/fatorrrh/wp-content/uploads/2014/04/DSC00980-1024x768.jpg\", \"data\" : \"2015-05-30 12:35:05\"}, {\"id\" : \"1\", \"descricao\" : \"Vazamento de esgoto na minha rua. Por favor tomem as providências necessárias.\", \"imagem\" : \"http://img.cruzeirodosul.inf.br/img/2014/01/19/media/142496_1.jpg\", \"data\" : \"2015-06-01 12:45:45\"}]")
    String jsonOcorrencias();

    @DefaultString("[{\"nome\" : \"Carlos Mendes\", \"fk_usuario\" : \"10\", \"descricao\" : \"Já estamos verificando o que pode ser feito, Pedro. Por favor aguarde nosso próximo contato!\", \"data\" : \"2015-05-30 12:12:05\"}, {\"nome\" : \"Pedro\", \"descricao\" : \"Ok. Muito obrigado pela atenção!\", \"data\" : \"2015-06-03 12:43:05\"}]")
    String jsonMensagensEsic();

    String jsonUsuario();

    @DefaultString("[]")
    String jsonMenu();

    @DefaultString("[]")
    String pontosOnibus();

    @DefaultString("[]")
    String pontosFavoritos();

    @DefaultString("{}")
    String jsonHorariosAgendados();

    String beaconInstallationKey();
}
