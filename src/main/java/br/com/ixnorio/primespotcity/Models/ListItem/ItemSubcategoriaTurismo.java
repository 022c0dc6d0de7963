/*
 * Turns a tourism subcategory, made of an id and a title, into a list entry titled by that title.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ItemSubcategoriaTurismo extends ListItem {
    private int id;
    private String titulo;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    @Override
    public String getTitle() {
        return titulo;
    }

    /**
     * The other accessors return blanks and a new empty list rather than null.
     */
    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getImage() {
        return "";
    }

    @Override
    public String getImageThumbnail() {
        return "";
    }

    @Override
    public List<String> getImages() {
        return new ArrayList<>();
    }
}
