/*
 * Represents a place with a name, address, phone, text coordinates and gallery. It works both as a
 * list entry titled by its name and as a map ClusterItem. getPosition builds on the coordinate
 * getters, which parse the stored strings on every call.
 */
package br.com.ixnorio.primespotcity.Models.ListItem;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

public class ItemLocal extends ListItem implements ClusterItem {

    Integer id;
    String nome;
    String endereco;
    String telefone;

    String latitude;
    String longitude;

    ArrayList<GalleryImage> galeria_fotos;

    public ArrayList<GalleryImage> getGaleriaFotos() {
        return galeria_fotos == null ? new ArrayList<GalleryImage>() : galeria_fotos;
    }

    /**
     * Coordinates are kept as given and only parsed when read, so bad text shows up later as a
     * null from the getters.
     */
    public ItemLocal(Integer id, String nome, String endereco, String telefone, String latitude, String longitude) {
        this.id = id;
        this.nome = nome;
        this.endereco = endereco;
        this.telefone = telefone;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getTelefone() {
        return telefone;
    }

    /**
     * "-22.9" gives -22.9; null or unparsable text prints the stack trace and yields null.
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

    @Override
    public String getTitle() {
        return getNome();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Places carry no single image, so the image accessors return null.
     */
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

    /**
     * Both coordinates must parse: a null from either getter throws NullPointerException when it
     * is unboxed into LatLng.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(getLatitude(), getLongitude());
    }

}
