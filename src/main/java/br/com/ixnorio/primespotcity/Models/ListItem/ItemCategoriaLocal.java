/*
 * Groups places (ItemLocal) and subcategories under one named category. The category appears in
 * lists through the ListItem overrides and can be sorted by name.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import java.util.List;

public class ItemCategoriaLocal extends ListItem implements Comparable<ItemCategoriaLocal> {
    Integer id;
    String nome;
    Integer tipo;
    List<ItemSubcategoriaLocal> subcategorias;
    List<ItemLocal> locais;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public Integer getTipo() {
        return tipo;
    }

    public List<ItemSubcategoriaLocal> getSubcategorias() {
        return subcategorias;
    }

    public List<ItemLocal> getLocais() {
        return locais;
    }

    /**
     * Only a title is provided; the subtitle and every image accessor return null, so callers must
     * handle null.
     */
    @Override
    public String getTitle() {
        return getNome();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getImage() {
        return null;
    }

    @Override
    public String getImageThumbnail() {
        return null;
    }

    @Override
    public List<String> getImages() {
        return null;
    }

    /**
     * Orders by name ignoring case, so "parques" sorts together with "Parques". A null name on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(ItemCategoriaLocal o) {
        return getTitle().compareToIgnoreCase(o.getTitle());
    }
}
