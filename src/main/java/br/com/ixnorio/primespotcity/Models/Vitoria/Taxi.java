/*
 * Serializable taxi point for map clustering, built by its constructor from the given values,
 * which are stored unchanged.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public class Taxi implements Serializable, ClusterItem {
    public String nome;
    public String localizacao;
    public String bairro;
    public String referencia;
    public String telefone;
    public Double x;
    public Double y;

    public Taxi(String nome, String localizacao, String bairro, String referencia, String telefone, Double x, Double y) {
        this.nome = nome;
        this.localizacao = localizacao;
        this.bairro = bairro;
        this.referencia = referencia;
        this.telefone = telefone;
        this.x = x;
        this.y = y;
    }

    /**
     * Passes y as latitude and x as longitude. If either is null, unboxing throws
     * NullPointerException.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(y, x);
    }
}
