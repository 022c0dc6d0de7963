/*
 * Declares a REST client for GET calls on the /pontos endpoint: the full list, one entry's lines
 * by id, and forecasts for a pair of ids. The @Rest annotation lets the AndroidAnnotations REST
 * plugin supply the implementation over Spring's RestTemplate. Call setRootUrl first, because each
 * path here is appended to that root.
 */
package br.com.ixnorio.primespotcity.Api;

import br.com.ixnorio.primespotcity.Models.Vitoria.DadosPrevisao;
import br.com.ixnorio.primespotcity.Models.Vitoria.Linha;
import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;
import br.com.ixnorio.primespotcity.Models.Vitoria.Previsao;

import java.util.ArrayList;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Every request passes through both interceptors in this order. JSON replies go to Jackson rather
 * than Gson, because the Jackson converter comes first in the list and both accept JSON.
 */
@Rest(interceptors = {MyRestInterceptor.class, MyAuthInterceptor.class},
        converters = {FormHttpMessageConverter.class, MappingJackson2HttpMessageConverter.class, GsonHttpMessageConverter.class})
public interface OnibusApi extends RestClientErrorHandling {
    void setRootUrl(String rootUrl);

    @Get("/pontos")
    ArrayList<PontoOnibus> getPontos();

    @Get("/pontos/{id}")
    ArrayList<Linha> getLinhas(@Path String id);

    @Get("/pontos/{id_ponto}/previsoes/{id_linha}")
    Previsao getPrevisoes(@Path String id_ponto, @Path String id_linha);

    // Same URL as getPrevisoes. Only the reply binding differs: here it is a JSON array of
    // DadosPrevisao instead of a single Previsao object.
    @Get("/pontos/{id_ponto}/previsoes/{id_linha}")
    ArrayList<DadosPrevisao> getPrevisoesTranscol(@Path String id_ponto, @Path String id_linha);
}
