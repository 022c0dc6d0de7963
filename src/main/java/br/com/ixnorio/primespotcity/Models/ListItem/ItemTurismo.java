/*
 * Jackson-bound list entry that maps its own fields onto the ListItem accessors and skips unknown
 * JSON keys. getTitle returns titulo, and every image accessor returns the single imagem value.
 * getSubtitle returns null whatever subtitulo holds; subtitulo is reachable only through its own
 * getter and setter.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemTurismo extends ListItem {
    private String chamada;
    private String imagem;
    private String url;
    private int geoponto;
    private int layer;
    private String titulo;
    private String subtitulo;

    public ItemTurismo() {
    }

    public String getChamada() {
        return chamada;
    }

    public String getImagem() {
        return imagem;
    }

    public String getUrl() {
        return url;
    }

    public int getGeoponto() {
        return geoponto;
    }

    public int getLayer() {
        return layer;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    @Override
    public String getTitle() {
        return titulo;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getImage() {
        return imagem;
    }

    @Override
    public String getImageThumbnail() {
        return imagem;
    }

    /**
     * Builds a new one-element list on each call. If imagem is null, the list holds one null entry
     * instead of being empty.
     */
    @Override
    public List<String> getImages() {
        List<String> imagens = new ArrayList<>();
        imagens.add(imagem);

        return imagens;
    }

}
