package br.com.ixnorio.primespotcity.Api.PrimespotApi;

import br.com.ixnorio.primespotcity.Models.InfoUsuario;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of the hotspot login and of the hotspot account update: status, msg and the user data in
 * dados.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseLogin implements Serializable {
  private boolean status;
  private String msg;
  private InfoUsuario dados;

  public boolean getStatus() {
    return status;
  }

  public String getMsg() {
    return msg;
  }

  public InfoUsuario getDados() {
    return dados;
  }
}
