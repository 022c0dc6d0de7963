/*
 * Names a group of transport lines (ItemTransportes) and exposes it as a list entry whose title is
 * that name.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import java.util.List;

public class ItemCategoriaTransportes extends ListItem {
    String nome;
    List<ItemTransportes> linhas;

    public ItemCategoriaTransportes() {}

    /**
     * Sets only the name; linhas stays null, so getLinhas returns null rather than an empty list.
     */
    public ItemCategoriaTransportes(String nome) {
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }

    public List<ItemTransportes> getLinhas() {
        return linhas;
    }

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
}
