package br.com.ixnorio.primespotcity.Api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the slot check and of the booking. data is "yyyy-MM-dd", telefone holds digits only and
 * horaDesejada the time picked from the list of free times. Fields left null (email, telefone,
 * hora_desejada) are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgendamentoRequest {

    @JsonProperty("data")
    private String data;
    @JsonProperty("nome")
    private String nome;
    @JsonProperty("documento")
    private String documento;
    @JsonProperty("servico_id")
    private int servicoId;
    @JsonProperty("unidade_id")
    private int unidadeId;
    /**
     * Same name as the query parameter of the booking search.
     */
    @JsonProperty("tipoDocumento")
    private int tipoDocumentoId;
    @JsonProperty("email")
    private String email;
    @JsonProperty("telefone")
    private String telefone;
    @JsonProperty("hora_desejada")
    private String horaDesejada;

    public AgendamentoRequest(String data, String nome, String documento, int servicoId, int unidadeId, int tipoDocumentoId) {
        this.data = data;
        this.nome = nome;
        this.documento = documento;
        this.servicoId = servicoId;
        this.unidadeId = unidadeId;
        this.tipoDocumentoId = tipoDocumentoId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setHoraDesejada(String horaDesejada) {
        this.horaDesejada = horaDesejada;
    }
}
