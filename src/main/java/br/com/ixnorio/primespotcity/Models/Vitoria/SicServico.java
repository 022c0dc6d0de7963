/*
 * Jackson-bound service entry with an area, an orgao object, its question list, a ticket count and
 * an address-waiver flag. Instances sort by totalChamados, highest first. toString dumps the
 * object through Gson.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.Gson;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SicServico implements Comparable<SicServico> {

    private int id;
    private String descricao;
    private AreaServico area;
    private OrgaoServico orgao;
    private ArrayList<SicOpcao> opcoes;
    private int totalChamados;
    private boolean dispensaEndereco;

    public SicServico() {
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getTotalChamados() {
        return totalChamados;
    }

    public void setTotalChamados(int totalChamados) {
        this.totalChamados = totalChamados;
    }

    public void setArea(AreaServico area) {
        this.area = area;
    }

    public AreaServico getArea() {
        return area;
    }

    /**
     * Returns 0 when no area was read, so a missing area looks the same as an area with id 0.
     */
    public int getAreaId() {
        return area != null ? area.id : 0;
    }

    public void setOrgao(OrgaoServico orgao) {
        this.orgao = orgao;
    }

    /**
     * Has no get or is prefix, so Jackson does not treat it as a property getter; the field is
     * filled through setDispensaEndereco.
     */
    public boolean dispensaEndereco() {
        return dispensaEndereco;
    }

    public void setDispensaEndereco(boolean dispensaEndereco) {
        this.dispensaEndereco = dispensaEndereco;
    }

    public ArrayList<SicOpcao> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(ArrayList<SicOpcao> opcoes) {
        this.opcoes = opcoes;
    }

    /**
     * Orders by count, descending. With counts 7 and 3, the 7 compares as -1 and sorts first.
     * Equal counts give 0, so a stable sort keeps them in input order.
     */
    @Override
    public int compareTo(@NonNull SicServico another) {
        return totalChamados > another.totalChamados ? -1 : (totalChamados < another.totalChamados ? 1 : 0);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Equality and hash depend only on id, so two areas with the same id but different descricao
     * are equal.
     */
    public class AreaServico {
        private int id;
        private String descricao;

        public void setId(int id) {
            this.id = id;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public int getId() {
            return id;
        }

        public String getDescricao() {
            return descricao;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AreaServico that = (AreaServico) o;

            return id == that.id;

        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    /**
     * Private holder for the orgao object. The outer class offers a setter for it but no getter.
     */
    private class OrgaoServico {
        private int id;
        private String sigla;
        private String descricao;

        public OrgaoServico() {
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSigla(String sigla) {
            this.sigla = sigla;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }
    }
}
