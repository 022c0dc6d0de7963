package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A message of the municipal guard, shown in a dialog: titulo, descricao and horario (the time
 * text as sent). Serializable, because it travels as an intent extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alerta implements Serializable {
    private String titulo;
    private String descricao;
    private String horario;

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getHorario() {
        return horario;
    }
}
