/*
 * Declares the REST client for service booking, built from these annotations with Jackson reading
 * and writing the JSON. The calls follow the booking steps: categories, the services of a
 * category, the units of a service, then a unit's agenda and free times for a day, a slot check,
 * the booking itself, and later reading or cancelling it by id. Ids read from one list become path
 * parameters of the next call. Because the interface extends RestClientErrorHandling, a screen can
 * set an error handler on it.
 */
package br.com.ixnorio.primespotcity.Api;

import br.com.ixnorio.primespotcity.Models.Vitoria.AgendaUnidade;
import br.com.ixnorio.primespotcity.Models.Vitoria.Agendamento;
import br.com.ixnorio.primespotcity.Models.Vitoria.Cancelamento;
import br.com.ixnorio.primespotcity.Models.Vitoria.CategoriaServico;
import br.com.ixnorio.primespotcity.Models.Vitoria.Horario;
import br.com.ixnorio.primespotcity.Models.Vitoria.Servico;
import br.com.ixnorio.primespotcity.Models.Vitoria.TipoDocumento;
import br.com.ixnorio.primespotcity.Models.Vitoria.UnidadeAtendimento;

import java.util.ArrayList;

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Delete;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * The service booking web service. Paths have no leading slash and are appended to the root URL,
 * which must end with a slash (R.string.ws_agendamento_url, the same root of the manual booking
 * search "agendamentos?documento=..&tipoDocumento=..").
 */
@Rest(converters = {MappingJackson2HttpMessageConverter.class})
public interface AgendamentoApi extends RestClientErrorHandling {

    // Every request below resolves against this root, so it has to be set before the first call.
    void setRootUrl(String rootUrl);

    @Get("categorias")
    ArrayList<CategoriaServico> getCategoriasServico();

    // categoriaId is the id of a CategoriaServico from getCategoriasServico.
    @Get("categorias/{categoriaId}/servicos")
    ArrayList<Servico> getServicos(@Path int categoriaId);

    @Get("tiposDocumentos")
    ArrayList<TipoDocumento> getTiposDocumentos();

    // servicoId is the id of a Servico, which getAgenda and getHorariosDisponiveis also take.
    @Get("servicos/{servicoId}/unidades")
    ArrayList<UnidadeAtendimento> getUnidades(@Path int servicoId);

    // unidadeId is the id of a UnidadeAtendimento from getUnidades for the same servicoId.
    @Get("servicos/{servicoId}/unidades/{unidadeId}/agenda")
    AgendaUnidade getAgenda(@Path int servicoId, @Path int unidadeId);

    // data is "yyyy-MM-dd".
    @Get("servicos/{servicoId}/unidades/{unidadeId}/horarios?data={data}")
    ArrayList<String> getHorariosDisponiveis(@Path int servicoId, @Path int unidadeId, @Path String data);

    // Posts the same body as agendar, so one AgendamentoRequest can be checked first and then
    // booked.
    @Post("agendamentos/checar")
    Horario checaHorarios(@Body AgendamentoRequest request);

    @Post("agendamentos")
    Agendamento agendar(@Body AgendamentoRequest request);

    // Unlike the other ids here, the booking id is a String.
    @Get("agendamentos/{id}")
    Agendamento getDadosAgendamento(@Path String id);

    // Uses the same String id as getDadosAgendamento.
    @Delete("agendamentos/{id}")
    Cancelamento cancelarAgendamento(@Path String id);
}
