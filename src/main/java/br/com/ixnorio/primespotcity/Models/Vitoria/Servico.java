package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A service that can be booked: id, nome and descricao. Serializable, because it travels as an
 * intent extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Servico implements Serializable {
    private int id;
    private String nome;
    private String descricao;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }
}
