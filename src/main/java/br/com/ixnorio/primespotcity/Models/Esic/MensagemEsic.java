/*
 * Holds one message in an occurrence's follow-up thread, written by either a staff user or a
 * citizen. String getters turn missing values into blanks through blankIfNull, while the int
 * getters unbox their Integer fields and so need them filled.
 */
package br.com.ixnorio.primespotcity.Models.Esic;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import java.io.Serializable;

public class MensagemEsic implements Serializable {

    Integer id;
    Integer fk_cidadao;

    Integer fk_usuario;

    Integer fk_ocorrencia;
    Integer status;

    String data;

    String descricao;

    String usuario;

    String cidadao;

    String imagem;

    String thumb;


    /**
     * Shows the staff user's name when present, otherwise the citizen's. If both are null the
     * result is null, unlike the blank-safe getUsuario and getCidadao.
     */
    public String getNome() {
        return usuario == null ? cidadao : usuario;
    }


    public int getId() {
        return id;
    }

    public int getFk_ocorrencia() {
        return fk_ocorrencia;
    }

    public Integer getFk_usuario() {
        return fk_usuario;
    }

    public Integer getFk_cidadao() {
        return fk_cidadao;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return IxnorioUtils.blankIfNull(data);
    }

    public String getDescricao() {
        return IxnorioUtils.blankIfNull(descricao);
    }

    public String getImagem() {
        return IxnorioUtils.blankIfNull(imagem);
    }

    public String getImagemThumb() {
        return getImagem();
    }

    public String getUsuario() {
        return IxnorioUtils.blankIfNull(usuario);
    }

    public String getCidadao() {
        return IxnorioUtils.blankIfNull(cidadao);
    }
}
