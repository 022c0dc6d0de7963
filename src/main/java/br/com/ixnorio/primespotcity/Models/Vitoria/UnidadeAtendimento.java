package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A service unit where a booking takes place: id, nome, descricao and endereco.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnidadeAtendimento {
    private int id;
    private String nome;
    private String descricao;
    private String endereco;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getEndereco() {
        return endereco;
    }
}
