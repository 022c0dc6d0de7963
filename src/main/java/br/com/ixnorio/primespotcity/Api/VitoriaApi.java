/*
 * Declares the HTTP endpoints the app calls on a city services backend: taxis, bus stops with
 * their lines and arrival predictions, map geometry, neighborhoods and streets, and SIC requests
 * and services, plus a token request and a file upload. VitoriaApi_ implements each method by
 * expanding the path template, appending it to the root URL and sending it through one shared
 * RestTemplate. The root URL starts empty, so setRootUrl must be called before any request.
 * setHeader must supply "Authorization" or "X-Client" before the methods that require those
 * headers are called.
 */
package br.com.ixnorio.primespotcity.Api;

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

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Converters are tried in the listed order, so Jackson is picked before Gson for JSON. Every
 * request passes through MyRestInterceptor.
 */
@Rest(converters = { FormHttpMessageConverter.class, MappingJackson2HttpMessageConverter.class, GsonHttpMessageConverter.class, StringHttpMessageConverter.class}, interceptors = {MyRestInterceptor.class})
public interface VitoriaApi extends RestClientErrorHandling {

    @Get("/taxi")
    TaxiResponse getTaxis();

    @Get("/pontos")
    ArrayList<PontoOnibus> getPontos();

    @Get("/pontos/{id}")
    ArrayList<Linha> getLinhas(@Path String id);

    @Get("/pontos/{id_ponto}/previsoes/{id_linha}")
    Previsao getPrevisoes(@Path String id_ponto, @Path String id_linha);

    @Get("/api/geo/geometry/point/Geoweb/{layer}/{geoponto}")
    Geometry getLocalizacao(@Path int layer, @Path int geoponto);

    @Get("endereco/bairros")
    ArrayList<Endereco> getBairros();

    @Get("endereco/bairros/{idBairro}/logradouros")
    ArrayList<Endereco> getLogradouros(@Path int idBairro);

    // The email is a URI template variable inside the query string, so RestTemplate expands and
    // encodes it instead of the caller building the query by hand.
    @Get("sic/chamados?email={email}")
    @RequiresHeader("Authorization")
    ArrayList<SicChamado> getChamados(@Path String email);

    @Get("sic/chamados/{idChamado}?email={email}")
    @RequiresHeader("Authorization")
    SicChamado getChamado(@Path int idChamado, @Path String email);

    @Get("sic/servicos")
    @RequiresHeader("Authorization")
    ArrayList<SicServico> getServicosSic();

    @Get("sic/servicos/{idServico}")
    @RequiresHeader("Authorization")
    SicServico getServicoSic(@Path int idServico);

    // This is the only SIC call that sends no Authorization header. The TokenRequest body is
    // written by the first converter that accepts its type.
    @Post("sic/oauth2/token")
    Token getToken(@Body TokenRequest tokenRequest);

    @Post("sic/chamados")
    @RequiresHeader("Authorization")
    SicChamado criaChamado(@Body SicInfoChamado chamado);

    // Sends the stored "X-Client" header instead of "Authorization".
    @Post("api/v1/files")
    @RequiresHeader("X-Client")
    ResponseArquivosVitoria uploadArquivos(@Body RequestArquivosVitoria request);

    // Stores a value that is read at request time by every method marked with RequiresHeader for
    // that key.
    void setHeader(String key, String value);

    void setRootUrl(String rootUrl);
}
