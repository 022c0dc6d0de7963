/*
 * Serializable map marker that the Maps clustering utility places through getPosition. equals and
 * hashCode depend only on numeroPonto.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PontoOnibus implements Serializable, ClusterItem {
    public String codigo;
    public String endereco;
    public String referencia;
    public String numeroPonto;
    public String bairro;
    public String municipio;
    public Double longitude;
    public Double latitude;

    public PontoOnibus() {
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    /**
     * Unboxes latitude and longitude, so a point missing either one throws NullPointerException
     * here.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Points with the same numeroPonto are equal even if their codes or coordinates differ. Two
     * points whose numeroPonto is null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PontoOnibus that = (PontoOnibus) o;

        return !(numeroPonto != null ? !numeroPonto.equals(that.numeroPonto) : that.numeroPonto != null);

    }

    @Override
    public int hashCode() {
        return numeroPonto != null ? numeroPonto.hashCode() : 0;
    }
}
