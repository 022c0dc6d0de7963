/*
 * Declares the main REST client. It covers GET calls that read lists and single items by id, form
 * POSTs for the /cidadao and occurrence endpoints, and a few calls on other paths (web_services,
 * login, photos), all under one root URL. Every call passes through MyRestInterceptor. Bodies are
 * handled by the form, Gson and String converters, tried in that order. The #…_CODE suffix on many
 * templates sits in the URI fragment, not in the path or query.
 */
package br.com.ixnorio.primespotcity.Api;

import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseCadastro;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseLogin;
import br.com.ixnorio.primespotcity.Api.PrimespotApi.ResponseNovaSenha;
import br.com.ixnorio.primespotcity.Fragments.MainFragment;
import br.com.ixnorio.primespotcity.Models.Categoria;
import br.com.ixnorio.primespotcity.Models.Esic.Ocorrencia;
import br.com.ixnorio.primespotcity.Models.Esic.OcorrenciaCategoria;
import br.com.ixnorio.primespotcity.Models.FacebookGraph;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCidade;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemEvento;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemGabinete;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemPrefeitura;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemServico;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTransportes;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTurismo;
import br.com.ixnorio.primespotcity.Models.ListModels;
import br.com.ixnorio.primespotcity.Models.NotificacaoRecebida;
import br.com.ixnorio.primespotcity.Models.Status;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.Models.Vitoria.TurismoInfo;
import br.com.ixnorio.primespotcity.Models.Vitoria.TurismoSubcategorias;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;

/**
 * There is no Jackson converter here, unlike OnibusApi. LinkedMultiValueMap bodies are written by
 * FormHttpMessageConverter, JSON is read by Gson, and text/html replies go to
 * StringHttpMessageConverter.
 */
@Rest(interceptors = {MyRestInterceptor.class},
        converters = {FormHttpMessageConverter.class, GsonHttpMessageConverter.class, StringHttpMessageConverter.class})
public interface RestApi extends RestClientErrorHandling {


    // Set this before any call. Each path below, including the web_services and photos ones, is
    // appended to this one root.
    void setRootUrl(String rootUrl);


    @Get("/noticia/categorias#CATEGORIA_NOTICIA_CODE")
    List<Categoria> getCategoriasNoticiaList();

    @Get("/noticia?limit={limit}&offset={offset}#NOTICIA_CODE")
    ListModels.ListNoticias getNoticiaList(@Path int limit, @Path int offset);

    // The categoria overload adds a filter ahead of paging. For example, categoria 3, limit 10,
    // offset 20 expands to "/noticia?categoria=3&limit=10&offset=20#NOTICIA_CODE".
    @Get("/noticia?categoria={categoria}&limit={limit}&offset={offset}#NOTICIA_CODE")
    ListModels.ListNoticias getNoticiaList(@Path int categoria, @Path int limit, @Path int offset);

    @Get("/evento#EVENTO_CODE")
    ListModels.ListEventos getEventoList();

    @Get("/servico#SERVICO_CODE")
    ListModels.ListServicos getServicoList();

    @Get("/gabineteOnline#GABINETE_CODE")
    ArrayList<ItemGabinete> getGabineteList();

    @Get("/cidade#CIDADE_CODE")
    ListModels.ListCidade getCityList();
    @Get("/local#LOCAL_CODE")
    ListModels.ListLocais getLocalList();
    @Get("/prefeitura#PREFEITURA_CODE")
    ListModels.ListPrefeitura getPrefeituraList();
    @Get("/transporte#TRANSPORTE_CODE")
    ListModels.ListTransportes getTransporteList();
    @Get("/projeto#PROJETO_CODE")
    ListModels.ListProjetos getProjetoList();

    @Get("/menuV2#MENU_CODE")
    ArrayList<MainFragment.GridItem> getMenu();

    // The url argument travels as the query value u, expanded into the template alongside c.
    @Get("/web_services/ixnorio/turista_nivel_3.php?u={url}&c={idSubcategoria}")
    ItemTurismo getTurismo(@Path String url, @Path int idSubcategoria);


    @Get("/web_services/ixnorio/turista_nivel_1.php")
    ArrayList<TurismoInfo> getTurismoInfo();

    @Get("/web_services/ixnorio/turista_nivel_2.php?u={url}")
    TurismoSubcategorias getSubcategoriasTurismo(@Path String url);


    @Get("/evento/{id}")
    ItemEvento getEvento(@Path String id);

    @Get("/cidade/{id}")
    ItemCidade getCity(@Path String id);

    @Get("/noticia/{id}")
    ItemNoticia getNoticia(@Path String id);

    @Get("/local/{id}")
    ItemLocal getLocal(@Path String id);

    @Get("/prefeitura/{id}")
    ItemPrefeitura getPrefeitura(@Path String id);

    @Get("/servico/{id}")
    ItemServico getServico(@Path String id);

    @Get("/projeto/{id}")
    ItemProjeto getProjeto(@Path String id);

    @Get("/transporte/{id}")
    ItemTransportes getTransporte(@Path String id);

    @Get("/gabineteOnline/{id}")
    ItemGabinete getGabinete(@Path String id);

    // FormHttpMessageConverter only writes multi-value maps, so Gson serializes this object body
    // as JSON.
    @Post("/alertas/pushRecebido")
    Status enviaNotificacaoRecebida(@Body NotificacaoRecebida notificacao);

    @Get("/ocorrencia/categorias")
    ArrayList<OcorrenciaCategoria> getCategoriasOcorrencia();

    // Several POSTs share an endpoint with another method here (/cidadao, /cidadao/auth,
    // /cidadao/{idUsuario}, /cidadao/esqueciSenha). Each pair differs only in the type the JSON
    // reply is bound to.
    @Post("/cidadao")
    Usuario createUsuario(@Body LinkedMultiValueMap<String,String> usuario);

    @Post("/cidadao/auth")
    Usuario autenticaUsuario(@Body LinkedMultiValueMap<String,String> login);

    @Post("/cidadao/auth")
    ResponseLogin login(@Body LinkedMultiValueMap<String,String> login);

    @Post("/cidadao/{idUsuario}")
    Usuario atualizaDados(@Path String idUsuario, @Body LinkedMultiValueMap<String,String> usuarioForm);

    @Post("/cidadao/{idUsuario}")
    ResponseLogin atualizaDadosHotspot(@Path String idUsuario, @Body LinkedMultiValueMap<String,String> usuarioForm);

    @Post("/cidadao")
    ResponseCadastro cadastrar(@Body LinkedMultiValueMap<String,String> usuarioForm);

    @Post("/cidadao/esqueciSenha")
    Usuario recuperarSenha(@Body LinkedMultiValueMap<String,String> emailForm);

    @Post("/cidadao/esqueciSenha")
    ResponseNovaSenha novaSenha(@Body LinkedMultiValueMap<String,String> emailForm);

    // The reply is bound to a map of field name to Integer.
    @Post("/ocorrencia/add")
    HashMap<String, Integer> createOcorrencia(@Body LinkedMultiValueMap<String,Object> ocorrencia);

    @Post("/ocorrencias/acompanhamento/add")
    HashMap<String, Integer> createAcompanhamento(@Body LinkedMultiValueMap<String, Object> acp);

    @Get("/ocorrencia/cidadao/{id}#OCORRENCIAS_CODE")
    ArrayList<Ocorrencia> getOcorrenciasList(@Path String id);

    // The text/html Accept and the String return make StringHttpMessageConverter return the raw
    // page text.
    @Accept("text/html")
    @Get("/logout#AUTH_CODE")
    String logoutFromInternetPublica();

    // Credentials go in the query string, and the senha variable fills the password parameter. For
    // example, username "u1" and senha "p" give "/login?username=u1&password=p#AUTH_CODE".
    @Accept("text/html")
    @Get("/login?username={username}&password={senha}#AUTH_CODE")
    String validateLogin(@Path String username, @Path String senha);

    // Only limit and token vary. type=uploaded and the fields list name,picture,images are fixed
    // in the template.
    @Get("/photos?type=uploaded&limit={limit}&fields=name,picture,images&access_token={token}")
    FacebookGraph getSocialPhotos(@Path Integer limit, @Path String token);
}
