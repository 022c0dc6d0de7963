package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A step in the history of a request: data ("yyyy-MM-dd HH:mm:ss", Brazil/East time, like
 * SicChamado.dataAbertura) and descricao.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SicHistorico {
    @JsonFormat(locale = "pt-BR", pattern = "yyyy-MM-dd HH:mm:ss", timezone = "Brazil/East")
    private Date data;
    private String descricao;

    public Date getData() {
        return data;
    }

    public String getDescricao() {
        return descricao;
    }
}
