package br.com.ixnorio.primespotcity.Models;

import java.util.List;

/**
 * A list reply of the web service: {"itens": [...]}. The list keeps the instance it was given, so
 * a Gson-read list can be added to.
 */
public class GenericListModel<T> {

    List<T> itens;

    public GenericListModel() {
    }

    public List<T> getItens() {
        return itens;
    }

    /**
     * Takes a list of any element type, so a model built with the diamond can wrap any list.
     */
    @SuppressWarnings("unchecked")
    public GenericListModel<T> setItens(List<? extends T> itens) {
        this.itens = (List<T>) itens;
        return this;
    }
}
