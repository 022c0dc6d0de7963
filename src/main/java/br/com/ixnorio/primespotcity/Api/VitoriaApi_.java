/*
 * Implements VitoriaApi on a single Spring RestTemplate, which the constructor sets up with four
 * message converters and one interceptor. Each endpoint method builds the full URL by
 * concatenating its path template onto rootUrl and fills a map of URI variables. It attaches a
 * stored header when the endpoint needs one, then reads the response body into the declared type.
 * rootUrl and availableHeaders are shared mutable state set by setRootUrl and setHeader, so they
 * must be set before the calls that depend on them. Every method catches NestedRuntimeException.
 * It hands the exception to the registered RestErrorHandler and returns null, or rethrows it when
 * no handler is registered.
 */
package br.com.ixnorio.primespotcity.Api;

import android.content.Context;

import br.com.ixnorio.primespotcity.Models.Vitoria.Endereco;
import br.com.ixnorio.primespotcity.Models.Vitoria.Geometry;
import br.com.ixnorio.primespotcity.Models.Vitoria.Linha;
import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;
import br.com.ixnorio.primespotcity.Models.Vitoria.Previsao;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicChamado;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicInfoChamado;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicServico;
import br.com.ixnorio.primespotcity.Models.Vitoria.TaxiResponse;
import br.com.ixnorio.primespotcity.Models.Vitoria.Token;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class VitoriaApi_ implements VitoriaApi {
    /**
     * Shared by all calls and configured once in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * Starts as the empty string, so until setRootUrl is called every URL is only the relative
     * path template, with no scheme or host.
     */
    private String rootUrl;
    /**
     * Null until setRestErrorHandler is called. It decides whether failures are rethrown or
     * reported and turned into a null result.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * Holds header values by name. A key that was never set yields null from get.
     */
    private HashMap<String, String> availableHeaders;

    public VitoriaApi_(Context context) {
        super();
        availableHeaders = new HashMap<String, String>();
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Clears RestTemplate's default converters so that only the four added below are used, in
        // this order.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // Replaces the interceptor list with a fresh mutable list before adding to it.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        // The interceptor instance is obtained with the same context passed to this constructor.
        restTemplate.getInterceptors().add(MyRestInterceptor_.getInstance_(context));
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Read on each call, so changing it affects only later requests.
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHeader(String key, String value) {
        // put replaces any earlier value for the same key. The value is copied into a request's
        // headers only when a method that needs it runs.
        availableHeaders.put(key, value);
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public TaxiResponse getTaxis() {
        TaxiResponse result = null;
        try {
            result = restTemplate.exchange(rootUrl.concat("/taxi") , HttpMethod.GET, null, TaxiResponse.class).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                // The handler absorbs the error here, so the method falls through and returns
                // null. Callers must check for null when a handler is registered.
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public ArrayList<PontoOnibus> getPontos() {
        ArrayList<PontoOnibus> result = null;
        try {
            // ParameterizedTypeReference keeps the element type PontoOnibus at run time, which a
            // plain ArrayList.class could not. Without it the JSON array would be read as untyped
            // maps.
            result = restTemplate.exchange(rootUrl.concat("/pontos") , HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<PontoOnibus>>() {}).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public ArrayList<Linha> getLinhas(String id) {
        ArrayList<Linha> result = null;
        try {
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            // The map key must match the {id} placeholder name. A missing key makes expansion fail
            // with IllegalArgumentException, which is not a NestedRuntimeException and so escapes
            // the catch below.
            urlVariables.put("id", id);
            result = restTemplate.exchange(rootUrl.concat("/pontos/{id}") , HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<Linha>>() {}, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public Previsao getPrevisoes(String id_ponto, String id_linha) {
        Previsao result = null;
        try {
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("id_ponto", id_ponto);
            urlVariables.put("id_linha", id_linha);
            // Placeholders are filled by name, so map insertion order does not matter. For
            // example, id_ponto "10" and id_linha "2" expand to "/pontos/10/previsoes/2".
            result = restTemplate.exchange(rootUrl.concat("/pontos/{id_ponto}/previsoes/{id_linha}") , HttpMethod.GET, null, Previsao.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public Geometry getLocalizacao(int layer, int geoponto) {
        Geometry result = null;
        try {
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            // The int values are boxed and turned into text during expansion, so layer 3 and
            // geoponto 45 give ".../Geoweb/3/45".
            urlVariables.put("layer", layer);
            urlVariables.put("geoponto", geoponto);
            result = restTemplate.exchange(rootUrl.concat("/api/geo/geometry/point/Geoweb/{layer}/{geoponto}") , HttpMethod.GET, null, Geometry.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public ArrayList<Endereco> getBairros() {
        ArrayList<Endereco> result = null;
        try {
            result = restTemplate.exchange(rootUrl.concat("endereco/bairros") , HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<Endereco>>() {}).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public ArrayList<Endereco> getLogradouros(int idBairro) {
        ArrayList<Endereco> result = null;
        try {
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("idBairro", idBairro);
            result = restTemplate.exchange(rootUrl.concat("endereco/bairros/{idBairro}/logradouros") , HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<Endereco>>() {}, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public ArrayList<SicChamado> getChamados(String email) {
        ArrayList<SicChamado> result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            // The Authorization value is read from availableHeaders at call time and copied into a
            // new HttpHeaders for this request only.
            requestHeaders.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("email", email);
            // Characters not allowed in a query, such as spaces, are percent-encoded when {email}
            // is expanded.
            result = restTemplate.exchange(rootUrl.concat("sic/chamados?email={email}") , HttpMethod.GET, requestEntity, new ParameterizedTypeReference<ArrayList<SicChamado>>() {}, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public SicChamado getChamado(int idChamado, String email) {
        SicChamado result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("idChamado", idChamado);
            urlVariables.put("email", email);
            // One map fills both the path placeholder and the query placeholder.
            result = restTemplate.exchange(rootUrl.concat("sic/chamados/{idChamado}?email={email}") , HttpMethod.GET, requestEntity, SicChamado.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public ArrayList<SicServico> getServicosSic() {
        ArrayList<SicServico> result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            result = restTemplate.exchange(rootUrl.concat("sic/servicos") , HttpMethod.GET, requestEntity, new ParameterizedTypeReference<ArrayList<SicServico>>() {}).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public SicServico getServicoSic(int idServico) {
        SicServico result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("idServico", idServico);
            result = restTemplate.exchange(rootUrl.concat("sic/servicos/{idServico}") , HttpMethod.GET, requestEntity, SicServico.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public Token getToken(TokenRequest tokenRequest) {
        Token result = null;
        try {
            // The entity carries only the body, so any stored Authorization value is not sent with
            // this request.
            HttpEntity<TokenRequest> requestEntity = new HttpEntity<TokenRequest>(tokenRequest);
            result = restTemplate.exchange(rootUrl.concat("sic/oauth2/token") , HttpMethod.POST, requestEntity, Token.class).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public SicChamado criaChamado(SicInfoChamado chamado) {
        SicChamado result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.set("Authorization", availableHeaders.get("Authorization"));
            // Body and header travel in one entity. RestTemplate picks the body converter from the
            // body's type and content type.
            HttpEntity<SicInfoChamado> requestEntity = new HttpEntity<SicInfoChamado>(chamado ,requestHeaders);
            result = restTemplate.exchange(rootUrl.concat("sic/chamados") , HttpMethod.POST, requestEntity, SicChamado.class).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }

    @Override
    public ResponseArquivosVitoria uploadArquivos(RequestArquivosVitoria request) {
        ResponseArquivosVitoria result = null;
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            // Uses the "X-Client" entry rather than "Authorization".
            requestHeaders.set("X-Client", availableHeaders.get("X-Client"));
            HttpEntity<RequestArquivosVitoria> requestEntity = new HttpEntity<RequestArquivosVitoria>(request ,requestHeaders);
            result = restTemplate.exchange(rootUrl.concat("api/v1/files") , HttpMethod.POST, requestEntity, ResponseArquivosVitoria.class).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!=null){
                restErrorHandler.onRestClientExceptionThrown(e);
            }else{
                throw e;
            }
        }

        return result;
    }
}
