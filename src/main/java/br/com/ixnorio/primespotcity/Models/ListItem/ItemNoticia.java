/*
 * Models a news item with a title, date, text, images, link and gallery, plus a separate
 * notification title and text that setters can fill. Its list entry shows the title above a
 * formatted date. The thumbnail falls back to the full image.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ItemNoticia extends ListItem {

    Integer id;
    String titulo;
    String data;
    String texto;

    String imagem;
    String thumb;

    String link;

    /**
     * Stored separately from titulo and texto; the setters change only these two fields.
     */
    String textoNotification;
    String tituloNotification;

    Integer notificado;

    ArrayList<GalleryImage> galeria_fotos;

    public ArrayList<GalleryImage> getGaleriaFotos() {
        return galeria_fotos == null ? new ArrayList<>() : galeria_fotos;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTituloNotification() {
        return tituloNotification;
    }

    public void setTituloNotification(String titulo) {
        this.tituloNotification = titulo;
    }

    /**
     * Any exception thrown while formatting the date is swallowed, leaving an empty string.
     */
    public String getData() {
        String s = "";
        try {
            s = IxnorioUtils.getDateAsStringCheckingYear(data);
        } catch (Exception e) {}
        return s;
    }

    public String getTexto() {
        return texto;
    }

    /**
     * Empty links are reported as null, so one null check covers both cases.
     */
    public String getLink() {
        return link != null && !link.isEmpty() ? link : null;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    @Override
    public String getTitle() {
        return getTitulo();
    }

    @Override
    public String getSubtitle() {
        return getData();
    }

    @Override
    public String getImage() {
        return IxnorioUtils.blankIfNull(imagem);
    }

    /**
     * Uses thumb when it is non-empty and otherwise the full image, so lists still get a picture
     * when no thumbnail exists.
     */
    @Override
    public String getImageThumbnail() {
        return thumb != null && !thumb.isEmpty() ? thumb : getImage();
    }

    public String getTextoNotification() {
        return textoNotification;
    }

    public void setTextoNotification(String textoNotification) {
        this.textoNotification = textoNotification;
    }

    @Override
    public List<String> getImages() {
        ArrayList<String> l = new ArrayList<>();
        l.add(FilenameUtils.getBaseName(getImage()));
        return l;
    }

}
