/*
 * Jackson-bound ticket record with files, history entries, a service, and status and type objects
 * that each hold an id and a description. getStatus and getStatusColor turn the private status
 * into display text and a color resource. toString dumps the whole object as JSON through Gson.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import android.support.annotation.ColorRes;

import br.com.ixnorio.primespotcity.R;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SicChamado {
    /**
     * Instance field rather than static, so the Gson output of toString includes it alongside the
     * data.
     */
    String TAG = "SicVitoria";

    private int id;
    private int numero;
    private String descricao;
    private ArrayList<SicArquivo> arquivos;
    private ArrayList<SicHistorico> historicos;
    /**
     * Reads the opening date as text in the given pattern, interpreted in the named time zone
     * instead of the device zone.
     */
    @JsonFormat(locale = "pt-BR", pattern = "yyyy-MM-dd HH:mm:ss", timezone = "Brazil/East")
    private Date dataAbertura;
    private SicServico servico;
    private InfoChamado status;
    private InfoChamado tipo;

    public int getId() {
        return id;
    }

    public Date getDataAbertura() {
        return dataAbertura;
    }

    public SicServico getServico() {
        return servico;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDataAbertura(Date dataAbertura) {
        this.dataAbertura = dataAbertura;
    }

    public void setServico(SicServico servico) {
        this.servico = servico;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public int getNumero() {
        return numero;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public ArrayList<SicHistorico> getHistoricos() {
        return historicos;
    }

    public void setHistoricos(ArrayList<SicHistorico> historicos) {
        this.historicos = historicos;
    }

    public ArrayList<SicArquivo> getArquivos() {
        return arquivos;
    }

    public void setArquivos(ArrayList<SicArquivo> arquivos) {
        this.arquivos = arquivos;
    }

    public void setStatus(InfoChamado status) {
        this.status = status;
    }

    /**
     * Empty string when no status was delivered. If status exists but its descricao is null, it
     * returns null.
     */
    public String getStatus() {
        return status != null ? status.descricao : "";
    }

    /**
     * Maps the status text to a color by exact, case-sensitive match; for example "Fechado" gives
     * R.color.green. Any other text, or a null status, falls back to R.color.gray80. A status
     * object whose descricao is null makes the switch throw NullPointerException.
     */
    @ColorRes
    public int getStatusColor() {
        if (status != null) {
            switch (status.descricao) {
                case "Andamento":
                    return R.color.yellow;
                case "Cadastrado":
                    return R.color.gray;
                case "Programado":
                    return R.color.primaryColorDark;
                case "Fechado":
                    return R.color.green;
                case "Cancelado":
                    return R.color.red;
                default:
                    break;
            }
        }
        return R.color.gray80;
    }

    public void setTipo(InfoChamado tipo) {
        this.tipo = tipo;
    }

    /**
     * Creates a new Gson on each call and serializes every non-transient field, nested lists
     * included.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    private class InfoChamado {
        private int id;
        private String descricao;

        public InfoChamado() {
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }
    }
}
