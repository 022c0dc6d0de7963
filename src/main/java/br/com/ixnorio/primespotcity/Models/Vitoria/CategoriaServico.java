package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A category of bookable services: id and nome.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriaServico {
    private int id;
    private String nome;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
