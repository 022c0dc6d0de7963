package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A neighbourhood or a street of the address lists: id and descricao.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Endereco {
    private int id;
    private String descricao;

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }
}
