/*
 * Turns a tourism category, made of a link and a label, into a list entry titled by its label
 * text.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ItemCategoriaTurismo extends ListItem {

    private String url;
    private String texto;

    public String getUrl() {
        return url;
    }

    public String getTexto() {
        return texto;
    }

    public String getTitulo(){
        return texto;
    }

    @Override
    public String getTitle() {
        return texto;
    }

    /**
     * The accessors other than the title return blanks and a new empty list instead of null, so
     * callers need no null checks.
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
