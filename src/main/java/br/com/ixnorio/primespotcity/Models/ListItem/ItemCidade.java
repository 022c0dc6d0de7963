/*
 * Carries a city's name, details text, picture, audio, coordinates and photo gallery, and presents
 * it as a list entry. Gson maps the JSON key "detalhes" onto mDetalhes, while the other fields
 * keep their JSON names. The getters turn empty audio into null and a missing gallery into an
 * empty list.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import android.util.Log;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ItemCidade extends ListItem {
    Integer id;
    String nome;

    @Expose
    @SerializedName("detalhes")
    private String mDetalhes;

    String imagem;

    public ItemCidade() {}

    public ItemCidade(int id, String nome, String detalhes, String imagem, String audio, Double latitude, Double longitude) {
        this.id = id;
        this.nome = nome;
        this.mDetalhes = detalhes;
        this.imagem = imagem;
        this.audio = audio;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    String thumb;
    String audio;
    Double latitude;
    Double longitude;
    ArrayList<GalleryImage> galeria_fotos;

    public String getNome() {
        return nome;
    }

    public String getDetalhes() {
        Log.d("ItemCidade", "getDetalhes: " + mDetalhes);
        return mDetalhes;
    }

    /**
     * An empty audio string counts as no audio, so callers only need a null check.
     */
    public String getAudio() {
        return audio != null && !audio.isEmpty() ? audio : null;
    }

    public ArrayList<GalleryImage> getGaleriaFotos() {
        return galeria_fotos == null ? new ArrayList<GalleryImage>() : galeria_fotos;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setDetalhes(String detalhes) {
        Log.d("ItemCidade", "setDetalhes: " + detalhes);
        mDetalhes = detalhes;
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
        return IxnorioUtils.blankIfNull(imagem);
    }

    @Override
    public String getImageThumbnail() {
        return IxnorioUtils.blankIfNull(thumb);
    }

    /**
     * Returns one entry: the image's file name without its folder or extension. For example,
     * "img/praca.jpg" gives "praca", and a missing image gives "".
     */
    @Override
    public List<String> getImages() {
        ArrayList<String> l = new ArrayList<>();
        l.add(FilenameUtils.getBaseName(getImage()));
        return l;
    }
}
