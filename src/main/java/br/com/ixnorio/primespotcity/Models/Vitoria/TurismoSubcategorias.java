/*
 * Carries a headline string and a list of subcategory items behind read-only getters; nothing here
 * sets either field, so both can be null.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import br.com.ixnorio.primespotcity.Models.ListItem.ItemSubcategoriaTurismo;

import java.util.ArrayList;

public class TurismoSubcategorias {

    private String chamada;
    private ArrayList<ItemSubcategoriaTurismo> conteudos;

    public String getChamada() {
        return chamada;
    }

    public ArrayList<ItemSubcategoriaTurismo> getConteudos() {
        return conteudos;
    }


}
