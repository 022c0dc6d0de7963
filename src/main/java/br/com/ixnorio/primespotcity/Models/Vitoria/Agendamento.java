/*
 * Jackson-bound appointment record whose snake_case keys feed servicoId, unidadeId and horaInicio.
 * The date arrives through setData, which keeps both the raw string and a parsed Date.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Agendamento {

    String id;
    String nome;
    String cpf;
    String documento;
    String informacaoImpressao;

    @JsonProperty("servico_id")
    int servicoId;
    @JsonProperty("unidade_id")
    int unidadeId;
    @JsonProperty("hora_inicio")
    String horaInicio;

    UnidadeAtendimento unidade;
    Servico servico;
    String dataString;
    Date dataAgendamento;

    public Agendamento() {
    }

    /**
     * Null becomes an empty string, so callers can display the value without a check.
     */
    public String getInformacaoImpressao() {
        return informacaoImpressao != null ? informacaoImpressao : "";
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getCpf() {
        return cpf;
    }

    public int getServicoId() {
        return servicoId;
    }

    public int getUnidadeId() {
        return unidadeId;
    }

    public Servico getServico() {
        return servico;
    }

    public UnidadeAtendimento getUnidade() {
        return unidade;
    }

    public String getDocumento() {
        return documento;
    }

    public String getDataString() {
        return dataString;
    }

    public Date getDataAgendamento() {
        return dataAgendamento;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    /**
     * Stores the raw text before parsing, so dataString is set even when parsing fails. A
     * yyyy-MM-dd value becomes local midnight in the default time zone, and parse(String) ignores
     * any text after the date. On ParseException the stack trace is printed and dataAgendamento
     * keeps its previous value, which is null on a fresh object.
     */
    public void setData(String data) {
        this.dataString = data;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.dataAgendamento = sdf.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
