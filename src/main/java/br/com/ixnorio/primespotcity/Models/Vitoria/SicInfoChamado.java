/*
 * Request body for opening a ticket, written by Jackson with null fields left out. Several fields
 * go out under short keys: bairro, logradouro, lat, long and servico. origem is sent with its
 * preset value. The constructors fill the text, ids and requester; coordinates and answers are
 * added later through setLocalizacao and setRespostas.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import br.com.ixnorio.primespotcity.Models.Usuario;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * NON_NULL drops only null references. The primitive ids and coordinates are never omitted, so
 * unset coordinates are sent as 0.0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SicInfoChamado {

    private String descricao;
    @JsonProperty(value = "bairro")
    private int bairroId;
    @JsonProperty(value = "logradouro")
    private int logradouroId;
    @JsonProperty(value = "lat")
    private double latitude;
    @JsonProperty(value = "long")
    private double longitude;
    private String numeroResidencia;
    private String complemento;
    private String pontoReferencia;
    @JsonProperty(value = "servico")
    private int idServico;
    /**
     * Annotated so Jackson writes it even though it has no getter. It starts at 5 and no method
     * here changes it.
     */
    @JsonProperty
    private int origem = 5;
    private Usuario solicitante;
    private ArrayList<SicArquivo> arquivos;
    private ArrayList<SicOpcao> respostas;

    /**
     * Leaves arquivos and respostas null, so both keys are left out of the JSON until they are
     * set.
     */
    public SicInfoChamado(String descricao, int bairroId, int logradouroId, String numeroResidencia, String complemento, String pontoReferencia, int idServico, Usuario solicitante) {
        this.descricao = descricao;
        this.bairroId = bairroId;
        this.logradouroId = logradouroId;
        this.numeroResidencia = numeroResidencia;
        this.complemento = complemento;
        this.pontoReferencia = pontoReferencia;
        this.idServico = idServico;
        this.solicitante = solicitante;
    }

    /**
     * Same as the shorter constructor, but also stores the given file list reference as arquivos.
     */
    public SicInfoChamado(String descricao, int bairroId, int logradouroId, String numeroResidencia, String complemento, String pontoReferencia, int idServico, Usuario solicitante, ArrayList<SicArquivo> arquivos) {
        this.descricao = descricao;
        this.bairroId = bairroId;
        this.logradouroId = logradouroId;
        this.numeroResidencia = numeroResidencia;
        this.complemento = complemento;
        this.pontoReferencia = pontoReferencia;
        this.idServico = idServico;
        this.solicitante = solicitante;
        this.arquivos = arquivos;
    }

    /**
     * No constructor takes coordinates. Calling this before serialization is the only way to send
     * a location other than 0.0, 0.0.
     */
    public void setLocalizacao(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setBairroId(int bairroId) {
        this.bairroId = bairroId;
    }

    public void setLogradouroId(int logradouroId) {
        this.logradouroId = logradouroId;
    }

    public void setNumeroResidencia(String numeroResidencia) {
        this.numeroResidencia = numeroResidencia;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setPontoReferencia(String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public void setIdServico(int idServico) {
        this.idServico = idServico;
    }

    public void setSolicitante(Usuario solicitante) {
        this.solicitante = solicitante;
    }

    public void setArquivos(ArrayList<SicArquivo> arquivos) {
        this.arquivos = arquivos;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getBairroId() {
        return bairroId;
    }

    public int getLogradouroId() {
        return logradouroId;
    }

    public String getNumeroResidencia() {
        return numeroResidencia;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getPontoReferencia() {
        return pontoReferencia;
    }

    public int getIdServico() {
        return idServico;
    }

    public Usuario getSolicitante() {
        return solicitante;
    }

    public ArrayList<SicArquivo> getArquivos() {
        return arquivos;
    }

    public ArrayList<SicOpcao> getRespostas() {
        return respostas;
    }

    public void setRespostas(ArrayList<SicOpcao> respostas) {
        this.respostas = respostas;
    }
}
