/*
 * Describes a citizen-reported occurrence with its category, location, contact data and list of
 * follow-up messages (MensagemEsic). It is Serializable, so it can be passed along together with
 * its thread. Text getters return blanks for missing values, while coordinates are passed through
 * as raw strings.
 */
package br.com.ixnorio.primespotcity.Models.Esic;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Ocorrencia implements Serializable {
    Integer id;
    Integer status;
    Integer fk_categoria;
    Integer fk_subcategoria;
    Integer fk_cidadao;

    String descricao;

    String imagem;

    String thumb;

    String latitude;

    String longitude;

    String endereco;

    String telefone;

    String data;

    ArrayList<MensagemEsic> acompanhamentos;

    /**
     * The no-arg constructor leaves every field null, so the int getters throw until those fields
     * are filled.
     */
    public Ocorrencia(){}

    /**
     * Fills only the text and the date; id, status and the foreign keys stay null.
     */
    public Ocorrencia(String descricao, String data) {
        this.descricao = descricao;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getFk_categoria() {
        return fk_categoria;
    }

    public int getFk_subcategoria() {
        return fk_subcategoria;
    }

    public int getFk_cidadao() {
        return fk_cidadao;
    }

    public String getDescricao() {
        return IxnorioUtils.blankIfNull(descricao);
    }

    public String getEndereco() {
        return IxnorioUtils.blankIfNull(endereco);
    }

    public String getTelefone() {
        return IxnorioUtils.blankIfNull(telefone);
    }

    public String getImagem() {
        return IxnorioUtils.blankIfNull(imagem);
    }

    public String getImagemThumb() {
        return IxnorioUtils.blankIfNull(thumb);
    }

    /**
     * Returned unparsed and possibly null, unlike the blank-safe text getters.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getData() {
        return IxnorioUtils.blankIfNull(data);
    }

    public ArrayList<MensagemEsic> getAcompanhamentos() {
        return acompanhamentos;
    }
}
