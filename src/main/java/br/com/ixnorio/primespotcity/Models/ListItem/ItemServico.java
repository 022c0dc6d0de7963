/*
 * Wraps a public service, with its type, link, text, title, images and gallery, as a list entry
 * titled by its title and with no subtitle. Missing images become blanks and a missing gallery
 * becomes an empty list.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ItemServico extends ListItem {
    Integer id;
    Integer tipo;
    String link;
    String texto;
    String titulo;
    String imagem;
    String thumb;
    ArrayList<GalleryImage> galeria_fotos;

    public ArrayList<GalleryImage> getGaleriaFotos() {
        return galeria_fotos == null ? new ArrayList<>() : galeria_fotos;
    }

    public Integer getId() {
        return id;
    }

    public Integer getTipo() {
        return tipo;
    }

    /**
     * Unlike the news and event models, an empty link is returned as is rather than turned into
     * null.
     */
    public String getLink() {
        return link;
    }

    public String getTexto() {
        return texto;
    }

    public String getTitulo() {
        return titulo;
    }

    @Override
    public String getTitle() {
        return getTitulo();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getImage() {
        return IxnorioUtils.blankIfNull(imagem);
    }

    @Override
    public String getImageThumbnail() {
        return IxnorioUtils.blankIfNull(thumb);
    }

    /**
     * Returns one entry, the image's base name, so "servicos/iptu.jpg" gives "iptu".
     */
    @Override
    public List<String> getImages() {
        ArrayList<String> l = new ArrayList<>();
        l.add(FilenameUtils.getBaseName(getImage()));
        return l;
    }

}
