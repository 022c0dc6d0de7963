/*
 * Maps the JSON answer to a CPF lookup into a status flag, a message, a pmv flag and the user
 * data. getUsuario turns that user data into a Usuario model.
 */
package br.com.ixnorio.primespotcity.Api.PrimespotApi;

import br.com.ixnorio.primespotcity.Models.InfoUsuario;
import br.com.ixnorio.primespotcity.Models.Usuario;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Fields in the JSON that have no matching property here are dropped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCpf implements Serializable {
  private boolean status;
  private String msg;
  private InfoUsuario dados;
  /**
   * Plain boolean field, so it stays false when the JSON has no pmv key.
   */
  private boolean pmv;

  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public InfoUsuario getDados() {
    return dados;
  }

  public void setDados(InfoUsuario dados) {
    this.dados = dados;
  }

  public boolean getPmv() {
    return pmv;
  }

  public void setPmv(boolean pmv) {
    this.pmv = pmv;
  }

  public Usuario getUsuario() {

    // Needs dados to be set, since each argument is read from it. The numeric id becomes a String,
    // for example id 7 becomes "7".
    return new Usuario(String.valueOf(dados.getId()), dados.getNome(), dados.getEmail(),
        dados.getSenha(), dados.getCelular(), dados.getCpf());
  }
}
