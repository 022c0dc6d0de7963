/*
 * Models a public project with its status, progress, budget value, dates, description, image,
 * photo gallery and list of stages (Etapa). Its list entry is titled by the project name and
 * subtitled with the progress percentage. Missing progress counts as zero.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemProjeto extends ListItem {
    Integer id;
    Integer status;
    Float progresso;
    String valor;
    String data_inicio;
    String data_termino;
    String titulo;
    String descricao;
    String imagem;

    ArrayList<GalleryImage> galeria_fotos;

    List<Etapa> etapas;

    public ArrayList<GalleryImage> getGaleriaFotos() {
        return galeria_fotos == null ? new ArrayList<>() : galeria_fotos;
    }

    public Integer getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * A missing progress reads as 0, so the subtitle shows 0 instead of failing.
     */
    public Float getProgresso() {
        return progresso == null ? 0 : progresso;
    }

    public String getValor() {
        return valor;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getInicio() {
        return data_inicio;
    }

    public String getTermino() {
        return data_termino;
    }

    public List<Etapa> getEtapas() {
        return etapas;
    }

    public String getImagem() {
        return IxnorioUtils.blankIfNull(imagem);
    }

    @Override
    public String getTitle() {
        return titulo;
    }

    /**
     * 50.0f gives "50" and 12.5f gives "12.5"; the %d output follows the default locale.
     */
    public static String formatProgresso(float p) {
        // Whole values are shown without decimals
        return p == (int) p ? String.format("%d", (int) p) : String.format("%s", p);
    }

    /**
     * A progress of 75 gives "75%" followed by the completion text. Only a negative value from the
     * data yields an empty subtitle.
     */
    @Override
    public String getSubtitle() {
        return getProgresso() >= 0 ? String.format("%s%% conclu\u00eddo", formatProgresso(getProgresso())) : "";
    }

    @Override
    public String getImage() {
        return getImagem();
    }

    /**
     * No thumbnail or image-name list is offered: the thumbnail is null and the image list is
     * empty.
     */
    @Override
    public String getImageThumbnail() {
        return null;
    }

    @Override
    public List<String> getImages() {
        return new ArrayList<>();
    }


    /**
     * One stage of the project, with its own percentage, which reads as 0 when missing.
     */
    public class Etapa implements Serializable {
        Integer id;
        String titulo;
        Integer porcentagem;

        public String getTitulo() {
            return titulo;
        }

        public Integer getId() {
            return id;
        }

        public Integer getProgresso() {
            return porcentagem == null ? 0 : porcentagem;
        }
    }
}
