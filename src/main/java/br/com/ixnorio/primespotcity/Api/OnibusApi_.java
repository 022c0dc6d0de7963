/*
 * Implements OnibusApi with one shared RestTemplate. The constructor installs three converters and
 * two interceptors, and setRootUrl supplies the base that each call prefixes to its path template.
 * Each GET expands its {placeholders} from a map and binds the JSON body to the declared type. If
 * a call throws NestedRuntimeException and a RestErrorHandler is registered, the handler receives
 * it and the method returns null; with no handler set, the exception reaches the caller.
 */
package br.com.ixnorio.primespotcity.Api;

import android.content.Context;

import br.com.ixnorio.primespotcity.Models.Vitoria.DadosPrevisao;
import br.com.ixnorio.primespotcity.Models.Vitoria.Linha;
import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;
import br.com.ixnorio.primespotcity.Models.Vitoria.Previsao;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class OnibusApi_
    implements OnibusApi
{

    private RestTemplate restTemplate;
    /**
     * Starts empty, so until setRootUrl is called the URL is only the path, e.g. "/pontos", with
     * no scheme or host.
     */
    private String rootUrl;

    /**
     * Stays null until setRestErrorHandler is called. It decides whether request failures are
     * handed off (returning null) or rethrown.
     */
    private RestErrorHandler restErrorHandler;

    public OnibusApi_(Context context) {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // The default converters are cleared so that only these three are used, in this order.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // Replaces the interceptor list. Instances come from getInstance_ with this context and
        // run in the order added, around every request.
        restTemplate.setInterceptors(new ArrayList());
        restTemplate.getInterceptors().add(MyRestInterceptor_.getInstance_(context));
        restTemplate.getInterceptors().add(MyAuthInterceptor_.getInstance_(context));
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ArrayList<PontoOnibus> getPontos() {
        ArrayList<PontoOnibus> result = null;
        try {
            String url = rootUrl+"/pontos";
            // The anonymous ParameterizedTypeReference keeps the generic element type, so the
            // converter builds PontoOnibus objects rather than untyped maps.
            ResponseEntity<ArrayList<PontoOnibus>> responseEntity = restTemplate.exchange(url, HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<PontoOnibus>>(){});
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
            // Callers must handle null here, and also when the response has no body.
            return null;
        }
        return result;
    }

    @Override
    public ArrayList<Linha> getLinhas(String id) {
        ArrayList<Linha> result = null;
        try {
            // Keys must match the {id} placeholder name. For example, id "42" expands the URL to
            // rootUrl + "/pontos/42".
            HashMap urlVariables = new HashMap();
            urlVariables.put("id", id);
            String url = rootUrl+"/pontos/{id}";
            ResponseEntity<ArrayList<Linha>> responseEntity = restTemplate.exchange(url, HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<Linha>>(){}, urlVariables);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
            return null;
        }
        return result;
    }

    @Override
    public Previsao getPrevisoes(String id_ponto, String id_linha) {
        Previsao result = null;
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id_ponto", id_ponto);
            urlVariables.put("id_linha", id_linha);
            String url = rootUrl+"/pontos/{id_ponto}/previsoes/{id_linha}";
            // A plain Class object is enough here because Previsao is not generic.
            ResponseEntity<Previsao> responseEntity = restTemplate.exchange(url, HttpMethod.GET, null, Previsao.class, urlVariables);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
            return null;
        }
        return result;
    }

    @Override
    public ArrayList<DadosPrevisao> getPrevisoesTranscol(String id_ponto, String id_linha) {
        ArrayList<DadosPrevisao> result = null;
        try {
            HashMap urlVariables = new HashMap();
            urlVariables.put("id_ponto", id_ponto);
            urlVariables.put("id_linha", id_linha);
            String url = rootUrl+"/pontos/{id_ponto}/previsoes/{id_linha}";
            // Same URL as getPrevisoes; only the target type, a typed list, differs.
            ResponseEntity<ArrayList<DadosPrevisao>> responseEntity = restTemplate.exchange(url, HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<DadosPrevisao>>(){}, urlVariables);
            result = responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw(e);
            }
            return null;
        }
        return result;
    }
}
