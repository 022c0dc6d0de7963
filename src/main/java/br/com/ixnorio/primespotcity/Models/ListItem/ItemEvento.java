/*
 * Models an event with a title, description, address, date and time range, coordinates, images and
 * a link. Its list entry uses the start date and time as the subtitle. Times are padded to
 * seconds, coordinates are parsed from text, and missing images, gallery and link are normalised.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import android.util.Log;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ItemEvento extends ListItem {
    Integer id;
    String titulo;
    String descricao;
    String endereco;

    /**
     * Gson reads these four fields from snake_case JSON keys such as data_inicio.
     */
    @SerializedName("data_inicio")
    String dataInicio;

    @SerializedName("data_fim")
    String dataFim;

    @SerializedName("hora_inicio")
    String horaInicio;

    @SerializedName("hora_fim")
    String horaFim;

    String latitude;
    String longitude;

    String imagem;
    String thumb;
    String link;

    ArrayList<GalleryImage> galeria_fotos;

    public ArrayList<GalleryImage> getGaleriaFotos() {
        return galeria_fotos == null ? new ArrayList<GalleryImage>() : galeria_fotos;
    }

    public Integer getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public String getDataFim() {
        return dataFim;
    }

    public String getHoraInicio() {
        // Adds the seconds when the time comes as HH:mm
        return horaInicio.matches("\\d\\d:\\d\\d") ? horaInicio + ":00" : horaInicio;
    }

    /**
     * Uses the same padding as getHoraInicio: "18:45" becomes "18:45:00", while "18:45:00" and
     * "9:05" stay as they are. A null horaFim throws NullPointerException.
     */
    public String getHoraFim() {
        Log.d("Evento", "getHoraFim: ");
        return horaFim.matches("\\d\\d:\\d\\d") ? horaFim + ":00" : horaFim;
    }

    /**
     * Parses the coordinate text, so "-23.55" gives -23.55. Null or non-numeric text is caught,
     * its stack trace is printed, and the result is null.
     */
    public Double getLatitude() {
        Double d = null;
        try {
            d = Double.valueOf(latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public Double getLongitude() {
        Double d = null;
        try {
            d = Double.valueOf(longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public String getLink() {
        return link != null && !link.isEmpty() ? link : null;
    }

    @Override
    public String getTitle() {
        return getTitulo();
    }

    /**
     * Combines the start date with the seconds-padded start time through getDateTimeAsString.
     */
    @Override
    public String getSubtitle() {
        return IxnorioUtils.getDateTimeAsString(getDataInicio(), getHoraInicio());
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
     * Returns a single-entry list holding the image's base name; for example, "eventos/feira.png"
     * gives "feira".
     */
    @Override
    public List<String> getImages() {
        ArrayList<String> l = new ArrayList<>();
        l.add(FilenameUtils.getBaseName(getImage()));
        return l;
    }

}
