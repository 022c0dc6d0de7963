/*
 * Jackson-bound slot record whose snake_case keys feed horaInicio, servico and unidade. It has no
 * setters, so Jackson writes the fields directly. servico and unidade stay 0 when their keys are
 * missing, and error is returned exactly as received.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Horario {
    String data;
    String nome;
    String error;
    String cpf;
    @JsonProperty("hora_inicio")
    String horaInicio;
    @JsonProperty("servico_id")
    int servico;
    @JsonProperty("unidade_id")
    int unidade;

    public Horario() {
    }

    public String getNome() {
        return nome;
    }

    public String getCpf() {
        return cpf;
    }

    public String getData() {
        return data;
    }

    public int getServico() {
        return servico;
    }

    public int getUnidade() {
        return unidade;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public String getError() {
        return error;
    }
}
