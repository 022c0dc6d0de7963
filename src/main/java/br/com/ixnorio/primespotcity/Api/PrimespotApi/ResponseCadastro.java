package br.com.ixnorio.primespotcity.Api.PrimespotApi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of the hotspot sign-up: status, and msg telling why it failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCadastro implements Serializable {
  private boolean status;
  private String msg;

  public boolean getStatus() {
    return status;
  }

  public String getMsg() {
    return msg;
  }
}
