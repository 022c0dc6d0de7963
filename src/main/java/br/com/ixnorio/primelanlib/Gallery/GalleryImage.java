package br.com.ixnorio.primelanlib.Gallery;

import java.io.Serializable;

/**
 * One photo of a gallery. Gson fills it from the "galeria_fotos" arrays (keys file, thumb,
 * descricao), and it travels to GalleryActivity as an extra.
 */
public class GalleryImage implements Serializable {

    String file;
    String thumb;
    String descricao;

    public GalleryImage(String file, String thumb, String descricao) {
        this.file = file;
        this.thumb = thumb;
        this.descricao = descricao;
    }

    public String getFile() {
        return file;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * The description is shown only when there is some text in it.
     */
    public boolean shouldShowDescricao() {
        return descricao != null && !descricao.trim().isEmpty();
    }
}
