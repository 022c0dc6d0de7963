package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A kind of identity document accepted for a booking: id and nome.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TipoDocumento {
    private int id;
    private String nome;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
