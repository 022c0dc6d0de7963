/*
 * Describes a place subcategory row: its title is nome, and its places come in locais. It has no
 * subtitle and no picture.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import java.util.List;

/**
 * A place subcategory inside ItemCategoriaLocal.subcategorias: id, nome and its locais.
 */
public class ItemSubcategoriaLocal extends ListItem {
    Integer id;
    String nome;
    List<ItemLocal> locais;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public List<ItemLocal> getLocais() {
        return locais;
    }

    @Override
    public String getTitle() {
        return getNome();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * getSubtitle, getImage, getImageThumbnail and getImages all return null for this item.
     */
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
}
