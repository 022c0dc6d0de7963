/*
 * Holds a tourism list and an optional photo of the day; the three photo getters turn a missing
 * photo, or any missing field of it, into an empty string instead of null.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTurismo;

import java.util.ArrayList;

public class TurismoInfo {

    private ArrayList<ItemCategoriaTurismo> lista;

    /**
     * Nothing in this class assigns lista, so this can return null.
     */
    public ArrayList<ItemCategoriaTurismo> getListaTurismos() {
        return lista;
    }

    private TurismoFoto foto_dia;

    public String getFotoUrl() {
        return (foto_dia != null && foto_dia.url != null) ? foto_dia.url : "";
    }

    public String getFotoCredito() {
        return (foto_dia != null && foto_dia.credito != null) ? foto_dia.credito : "";
    }

    public String getFotoDescricao() {
        return (foto_dia != null && foto_dia.descricao != null) ? foto_dia.descricao : "";
    }

    private class TurismoFoto {

        private String url;
        private String credito;
        private String descricao;

    }

}
