/*
 * Implements the RestApi interface as blocking HTTP calls through one Spring RestTemplate. Each
 * method joins rootUrl with a fixed path, fills {name} placeholders from a map, and decodes the
 * response body into a model class. The constructor fixes the converters and the interceptor,
 * setRootUrl must be called before any request, and setRestErrorHandler decides how failures
 * surface. GET methods read lists and single records for cities, city halls, news, events, places,
 * services, transport, projects, offices, tourism and occurrences. POST methods send form maps or
 * one object for accounts, occurrences and notifications. When a handler is set, a
 * NestedRuntimeException from any call goes to it and the method returns null; without one, the
 * exception is rethrown.
 */
package br.com.ixnorio.primespotcity.Api;

import android.content.Context;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Every public method has the same shape: exchange, take the body, and on a NestedRuntimeException
 * either report it to restErrorHandler and return null or rethrow it. Exceptions of other types
 * pass through untouched.
 */
public final class RestApi_
        implements RestApi {
    /**
     * Prefix for every path. It starts empty, so until setRootUrl runs, each request URL is only a
     * path with no scheme or host.
     */
    private String rootUrl = "";
    /**
     * Optional. Null means failures are rethrown to the caller instead of being reported and
     * turned into a null result.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * One template is shared by every call; its converters and interceptors are fixed once in the
     * constructor.
     */
    private RestTemplate restTemplate = new RestTemplate();

    /**
     * The Context is used only to obtain the interceptor instance from
     * MyRestInterceptor_.getInstance_.
     */
    public RestApi_(Context context) {
        // Dropping the template's default converters leaves exactly the three added below. Bodies
        // can then only be read or written as form data, as JSON through Gson, or as plain
        // strings.
        this.restTemplate.getMessageConverters().clear();
        // Converters are tried in list order for request bodies. The form converter comes first,
        // so LinkedMultiValueMap bodies are sent as form data rather than as JSON, while other
        // objects fall through to Gson.
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // String results, such as the login and logout replies, are read by this converter,
        // because Gson accepts only JSON media types and this one reads any type.
        this.restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // A fresh, empty list makes the interceptor added next the only one, and it runs around
        // every request this class makes.
        this.restTemplate.setInterceptors(new ArrayList());
        this.restTemplate.getInterceptors().add(MyRestInterceptor_.getInstance_(context));
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // The root and the path are joined by plain concatenation, and each path below begins with
        // '/'. A root that ends in '/' therefore yields a double slash, for example '...//cidade'.
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Applies to calls made after it is set. Passing null brings back rethrowing.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ArrayList<MainFragment.GridItem> getMenu() {
        try {
            // The anonymous ParameterizedTypeReference subclass keeps GridItem as the element type
            // at runtime, so Gson builds GridItem objects instead of generic maps; the cast to a
            // raw ArrayList is unchecked. The '#MENU_CODE' text is a URI fragment: it is not part
            // of the request target the server receives, but it stays on the URI the interceptor
            // is given.
            ArrayList menu = (ArrayList) this.restTemplate.exchange(this.rootUrl.concat("/menuV2#MENU_CODE"), HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<MainFragment.GridItem>>() {
            }).getBody();
            return menu;
        } catch (NestedRuntimeException e) {
            // Without a handler the failure propagates. With one, the handler is notified and
            // execution falls through to the null return below.
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        // Reached only after the handler has been notified. Callers must treat null as a failed
        // request; a response with an empty body can also yield null from getBody.
        return null;
    }

    @Override
    public ListModels.ListCidade getCityList() {
        try {
            // Decoded through a wrapper class rather than a type reference, so the JSON root must
            // match the shape of ListCidade rather than being a bare array.
            ListModels.ListCidade listCidade = (ListModels.ListCidade) this.restTemplate.exchange(this.rootUrl.concat("/cidade#CIDADE_CODE"), HttpMethod.GET, null, ListModels.ListCidade.class).getBody();
            return listCidade;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemCidade getCity(String id) {
        try {
            // Raw HashMap keyed by placeholder name. RestTemplate takes the value for {id} from it
            // and writes the id's text into the path.
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            ItemCidade itemCidade = (ItemCidade) this.restTemplate.exchange(this.rootUrl.concat("/cidade/{id}"), HttpMethod.GET, null, ItemCidade.class, urlVariables).getBody();
            return itemCidade;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListPrefeitura getPrefeituraList() {
        try {
            // Same pattern as getCityList: one GET with no variables, decoded into a wrapper
            // class, with a fragment tag on the URI.
            ListModels.ListPrefeitura listPrefeitura = (ListModels.ListPrefeitura) this.restTemplate.exchange(this.rootUrl.concat("/prefeitura#PREFEITURA_CODE"), HttpMethod.GET, null, ListModels.ListPrefeitura.class).getBody();
            return listPrefeitura;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemPrefeitura getPrefeitura(String id) {
        try {
            // With an id of 42, the expanded request path is rootUrl followed by '/prefeitura/42'.
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            ItemPrefeitura itemPrefeitura = (ItemPrefeitura) this.restTemplate.exchange(this.rootUrl.concat("/prefeitura/{id}"), HttpMethod.GET, null, ItemPrefeitura.class, urlVariables).getBody();
            return itemPrefeitura;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public List<Categoria> getCategoriasNoticiaList() {
        try {
            // List<Categoria> needs a type reference for the same reason as getMenu; a plain
            // List.class would leave the elements as untyped maps.
            List categorias = (List) this.restTemplate.exchange(this.rootUrl.concat("/noticia/categorias#CATEGORIA_NOTICIA_CODE"), HttpMethod.GET, null, new ParameterizedTypeReference<List<Categoria>>() {
            }).getBody();
            return categorias;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListNoticias getNoticiaList(int categoria, int limit, int offset) {
        try {
            // Insertion order does not matter, because placeholders are matched by name. With
            // categoria 3, limit 10 and offset 20, the request is
            // '/noticia?categoria=3&limit=10&offset=20'; the ints are boxed and written as decimal
            // text.
            HashMap urlVariables = new HashMap();
            urlVariables.put("offset", offset);
            urlVariables.put("categoria", categoria);
            urlVariables.put("limit", limit);
            ListModels.ListNoticias listNoticias = (ListModels.ListNoticias) this.restTemplate.exchange(this.rootUrl.concat("/noticia?categoria={categoria}&limit={limit}&offset={offset}#NOTICIA_CODE"), HttpMethod.GET, null, ListModels.ListNoticias.class, urlVariables).getBody();
            return listNoticias;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListNoticias getNoticiaList(int limit, int offset) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("offset", offset);
            urlVariables.put("limit", limit);
            ListModels.ListNoticias listNoticias = (ListModels.ListNoticias) this.restTemplate.exchange(this.rootUrl.concat("/noticia?limit={limit}&offset={offset}#NOTICIA_CODE"), HttpMethod.GET, null, ListModels.ListNoticias.class, urlVariables).getBody();
            return listNoticias;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemNoticia getNoticia(String id) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            // Single news item by id. Null comes back on a handled failure, just as for the list
            // calls.
            ItemNoticia itemNoticia = (ItemNoticia) this.restTemplate.exchange(this.rootUrl.concat("/noticia/{id}"), HttpMethod.GET, null, ItemNoticia.class, urlVariables).getBody();
            return itemNoticia;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListEventos getEventoList() {
        try {
            // Event list with no variables, decoded into the ListEventos wrapper.
            ListModels.ListEventos listEventos = (ListModels.ListEventos) this.restTemplate.exchange(this.rootUrl.concat("/evento#EVENTO_CODE"), HttpMethod.GET, null, ListModels.ListEventos.class).getBody();
            return listEventos;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemEvento getEvento(String id) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            // Looks up one event by its id path segment. The id is a String, so any text the
            // caller holds is put into the path as is.
            ItemEvento itemEvento = (ItemEvento) this.restTemplate.exchange(this.rootUrl.concat("/evento/{id}"), HttpMethod.GET, null, ItemEvento.class, urlVariables).getBody();
            return itemEvento;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListLocais getLocalList() {
        try {
            // Place list, decoded the same way as the other wrapper-based lists.
            ListModels.ListLocais listLocais = (ListModels.ListLocais) this.restTemplate.exchange(this.rootUrl.concat("/local#LOCAL_CODE"), HttpMethod.GET, null, ListModels.ListLocais.class).getBody();
            return listLocais;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemLocal getLocal(String id) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            // Detail lookup for a place. The response must decode as a single ItemLocal object,
            // not as an array.
            ItemLocal itemLocal = (ItemLocal) this.restTemplate.exchange(this.rootUrl.concat("/local/{id}"), HttpMethod.GET, null, ItemLocal.class, urlVariables).getBody();
            return itemLocal;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListServicos getServicoList() {
        try {
            // Service list with no paging variables, so whatever the server returns for '/servico'
            // is decoded in one response.
            ListModels.ListServicos listServicos = (ListModels.ListServicos) this.restTemplate.exchange(this.rootUrl.concat("/servico#SERVICO_CODE"), HttpMethod.GET, null, ListModels.ListServicos.class).getBody();
            return listServicos;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemServico getServico(String id) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            // One service by id, following the same shape as getLocal.
            ItemServico itemServico = (ItemServico) this.restTemplate.exchange(this.rootUrl.concat("/servico/{id}"), HttpMethod.GET, null, ItemServico.class, urlVariables).getBody();
            return itemServico;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListTransportes getTransporteList() {
        try {
            // Transport list decoded into ListTransportes.
            ListModels.ListTransportes listTransportes = (ListModels.ListTransportes) this.restTemplate.exchange(this.rootUrl.concat("/transporte#TRANSPORTE_CODE"), HttpMethod.GET, null, ListModels.ListTransportes.class).getBody();
            return listTransportes;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemTransportes getTransporte(String id) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            // One transport entry by id, read as ItemTransportes.
            ItemTransportes itemTransportes = (ItemTransportes) this.restTemplate.exchange(this.rootUrl.concat("/transporte/{id}"), HttpMethod.GET, null, ItemTransportes.class, urlVariables).getBody();
            return itemTransportes;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ListModels.ListProjetos getProjetoList() {
        try {
            // Project list decoded into ListProjetos.
            ListModels.ListProjetos listProjetos = (ListModels.ListProjetos) this.restTemplate.exchange(this.rootUrl.concat("/projeto#PROJETO_CODE"), HttpMethod.GET, null, ListModels.ListProjetos.class).getBody();
            return listProjetos;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemProjeto getProjeto(String id) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            // One project by id. A handled failure returns null here too, so callers should check
            // before use.
            ItemProjeto itemProjeto = (ItemProjeto) this.restTemplate.exchange(this.rootUrl.concat("/projeto/{id}"), HttpMethod.GET, null, ItemProjeto.class, urlVariables).getBody();
            return itemProjeto;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ArrayList<ItemGabinete> getGabineteList() {
        try {
            // Unlike the wrapper-based lists, this endpoint is decoded straight into an ArrayList
            // through a type reference, so the JSON root must be an array of ItemGabinete.
            ArrayList gabinetes = (ArrayList) this.restTemplate.exchange(this.rootUrl.concat("/gabineteOnline#GABINETE_CODE"), HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<ItemGabinete>>() {
            }).getBody();
            return gabinetes;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemGabinete getGabinete(String id) {
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            // The detail path reuses the '/gabineteOnline' prefix of the list call, followed by
            // the id.
            ItemGabinete itemGabinete = (ItemGabinete) this.restTemplate.exchange(this.rootUrl.concat("/gabineteOnline/{id}"), HttpMethod.GET, null, ItemGabinete.class, urlVariables).getBody();
            return itemGabinete;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ArrayList<TurismoInfo> getTurismoInfo() {
        try {
            // The path points at a script under web_services instead of the resource-style paths
            // above and carries no fragment tag. The reply must be a JSON array of TurismoInfo.
            ArrayList turismoInfo = (ArrayList) this.restTemplate.exchange(this.rootUrl.concat("/web_services/ixnorio/turista_nivel_1.php"), HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<TurismoInfo>>() {
            }).getBody();
            return turismoInfo;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public TurismoSubcategorias getSubcategoriasTurismo(String url) {
        try {
            HashMap urlVariables = new HashMap();
            // The url argument is only the value of the u query parameter, placed in the query
            // string. The request itself still goes to rootUrl.
            urlVariables.put("url", url);
            TurismoSubcategorias turismoSubcategorias = (TurismoSubcategorias) this.restTemplate.exchange(this.rootUrl.concat("/web_services/ixnorio/turista_nivel_2.php?u={url}"), HttpMethod.GET, null, TurismoSubcategorias.class, urlVariables).getBody();
            return turismoSubcategorias;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ItemTurismo getTurismo(String url, int idSubcategoria) {
        try {
            HashMap urlVariables = new HashMap();
            // Example: url 'abc' with idSubcategoria 7 expands to
            // '.../turista_nivel_3.php?u=abc&c=7'; the int is boxed and written as decimal text.
            urlVariables.put("idSubcategoria", idSubcategoria);
            urlVariables.put("url", url);
            ItemTurismo itemTurismo = (ItemTurismo) this.restTemplate.exchange(this.rootUrl.concat("/web_services/ixnorio/turista_nivel_3.php?u={url}&c={idSubcategoria}"), HttpMethod.GET, null, ItemTurismo.class, urlVariables).getBody();
            return itemTurismo;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ArrayList<Ocorrencia> getOcorrenciasList(String id) {
        try {
            HashMap urlVariables = new HashMap();
            // The id fills the path segment after '/ocorrencia/cidadao/'. The overload taking both
            // a type reference and a variables map is needed because the body is an array of
            // Ocorrencia and the path has a placeholder.
            urlVariables.put("id", id);
            ArrayList ocorrencias = (ArrayList) this.restTemplate.exchange(this.rootUrl.concat("/ocorrencia/cidadao/{id}#OCORRENCIAS_CODE"), HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<Ocorrencia>>() {
            }, urlVariables).getBody();
            return ocorrencias;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public ArrayList<OcorrenciaCategoria> getCategoriasOcorrencia() {
        try {
            // Category list with no variables and no fragment tag, decoded as an array through a
            // type reference.
            ArrayList categorias = (ArrayList) this.restTemplate.exchange(this.rootUrl.concat("/ocorrencia/categorias"), HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<OcorrenciaCategoria>>() {
            }).getBody();
            return categorias;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public String validateLogin(String username, String senha) {
        try {
            // Sends text/html in the Accept header. Because the result type is String, the String
            // converter returns the body unparsed, whatever text type the server replies with.
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("text/html")));
            // The entity has headers but no body; on this GET it exists only to carry the Accept
            // header.
            HttpEntity requestEntity = new HttpEntity(httpHeaders);
            HashMap urlVariables = new HashMap();
            // The map key senha fills the {senha} placeholder, which sits after 'password=' in the
            // query. Only the placeholder name has to match the key, not the query parameter name.
            urlVariables.put("senha", senha);
            urlVariables.put("username", username);
            return (String) this.restTemplate.exchange(this.rootUrl.concat("/login?username={username}&password={senha}#AUTH_CODE"), HttpMethod.GET, requestEntity, String.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public String logoutFromInternetPublica() {
        try {
            // Same text/html GET setup as validateLogin, but with no variables, so the exchange
            // overload without a map is used.
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("text/html")));
            HttpEntity requestEntity = new HttpEntity(httpHeaders);
            String response = (String) this.restTemplate.exchange(this.rootUrl.concat("/logout#AUTH_CODE"), HttpMethod.GET, requestEntity, String.class).getBody();
            return response;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public FacebookGraph getSocialPhotos(Integer limit, String token) {
        try {
            // limit and token fill the only two placeholders, while type, fields and the field
            // list are fixed text in the template. Like every method, the path is resolved against
            // this instance's rootUrl.
            HashMap urlVariables = new HashMap();
            urlVariables.put("limit", limit);
            urlVariables.put("token", token);
            FacebookGraph facebookGraph = (FacebookGraph) this.restTemplate.exchange(this.rootUrl.concat("/photos?type=uploaded&limit={limit}&fields=name,picture,images&access_token={token}"), HttpMethod.GET, null, FacebookGraph.class, urlVariables).getBody();
            return facebookGraph;
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw e;
            }
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public Usuario createUsuario(LinkedMultiValueMap<String, String> formData) {

        try {
            // Only the form map is wrapped, with no headers, so the form converter chooses the
            // content type. With all values being Strings, it writes
            // application/x-www-form-urlencoded.
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            // Posts to the same '/cidadao' path as cadastrar, which decodes the reply as
            // ResponseCadastro instead. Any change to this endpoint affects both methods.
            return (Usuario) this.restTemplate.exchange(this.rootUrl.concat("/cidadao"), HttpMethod.POST, requestEntity, Usuario.class).getBody();
        } catch (NestedRuntimeException e) {
            // The catch is written the other way round from the GET methods but behaves the same:
            // report to the handler and return null, or rethrow when no handler is set.
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public Usuario recuperarSenha(LinkedMultiValueMap<String, String> formData) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            // Same endpoint as novaSenha, but the reply is read as a Usuario rather than
            // ResponseNovaSenha.
            return (Usuario) this.restTemplate.exchange(this.rootUrl.concat("/cidadao/esqueciSenha"), HttpMethod.POST, requestEntity, Usuario.class).getBody();

        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public Usuario autenticaUsuario(LinkedMultiValueMap<String, String> formData) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            // Same '/cidadao/auth' POST as login; only the result type differs.
            return (Usuario) this.restTemplate.exchange(this.rootUrl.concat("/cidadao/auth"), HttpMethod.POST, requestEntity, Usuario.class).getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public Usuario atualizaDados(String idUsuario, LinkedMultiValueMap<String, String> formData) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            HashMap urlVariables = new HashMap();
            urlVariables.put("idUsuario", idUsuario);
            // The update is a POST with the user id in the path, not a PUT. atualizaDadosHotspot
            // uses the same URL but reads the reply as ResponseLogin.
            return (Usuario) this.restTemplate.exchange(this.rootUrl.concat("/cidadao/{idUsuario}"), HttpMethod.POST, requestEntity, Usuario.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public HashMap<String, Integer> createOcorrencia(LinkedMultiValueMap<String, Object> formData) {

        try {
            // The map holds Object values. When any value is not a String, the form converter
            // writes multipart/form-data and encodes each part with its own part converters.
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            // Gson decodes the JSON object into a HashMap<String, Integer> through the type
            // reference. A reply it cannot read as that type raises a conversion exception, which
            // the catch below treats like any other NestedRuntimeException.
            return (HashMap) this.restTemplate.exchange(this.rootUrl.concat("/ocorrencia/add"), HttpMethod.POST, requestEntity, new ParameterizedTypeReference<HashMap<String, Integer>>()
            {
            }).getBody();

        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public HashMap<String, Integer> createAcompanhamento(LinkedMultiValueMap<String, Object> formData) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            // Same multipart-capable form post and map result as createOcorrencia, sent to a
            // separate path.
            return (HashMap) this.restTemplate.exchange(this.rootUrl.concat("/ocorrencias/acompanhamento/add"), HttpMethod.POST, requestEntity, new ParameterizedTypeReference<HashMap<String, Integer>>()
            {
            }).getBody();

        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public ResponseCadastro cadastrar(LinkedMultiValueMap<String, String> userVars) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) userVars);
            // Sends the user fields as form data to '/cidadao', the same path as createUsuario,
            // and reads the reply as ResponseCadastro.
            return (ResponseCadastro) this.restTemplate.exchange(this.rootUrl.concat("/cidadao"), HttpMethod.POST, requestEntity, ResponseCadastro.class).getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public ResponseLogin login(LinkedMultiValueMap<String, String> formData) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            // Form post to the authentication path, with the reply typed as ResponseLogin.
            return (ResponseLogin) this.restTemplate.exchange(this.rootUrl.concat("/cidadao/auth"), HttpMethod.POST, requestEntity, ResponseLogin.class).getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public ResponseNovaSenha novaSenha(LinkedMultiValueMap<String, String> formData) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            // Form post to the forgotten-password path. A handled failure returns null rather than
            // a ResponseNovaSenha.
            return (ResponseNovaSenha) this.restTemplate.exchange(this.rootUrl.concat("/cidadao/esqueciSenha"), HttpMethod.POST, requestEntity, ResponseNovaSenha.class).getBody();

        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public ResponseLogin atualizaDadosHotspot(String idUsuario, LinkedMultiValueMap<String, String> formData) {

        try {
            HttpEntity requestEntity = new HttpEntity((Object) formData);
            HashMap urlVariables = new HashMap();
            urlVariables.put("idUsuario", idUsuario);
            // The id is expanded into the '/cidadao/{idUsuario}' path, and the form fields travel
            // in the body.
            return (ResponseLogin) this.restTemplate.exchange(this.rootUrl.concat("/cidadao/{idUsuario}"), HttpMethod.POST, requestEntity, ResponseLogin.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }
    }

    @Override
    public Status enviaNotificacaoRecebida(NotificacaoRecebida notificacaoRecebida) {

        try {
            // A plain object body: the form converter writes only MultiValueMap bodies, so Gson
            // serializes this one as JSON. It is the only POST in this class not sent as form
            // data.
            HttpEntity requestEntity = new HttpEntity((Object) notificacaoRecebida);
            // The Status reply is decoded by Gson. As in every method, a failure reported to the
            // handler gives null.
            return (Status) this.restTemplate.exchange(this.rootUrl.concat("/alertas/pushRecebido"), HttpMethod.POST, requestEntity, Status.class).getBody();

        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
            return null;
        }

    }
}
