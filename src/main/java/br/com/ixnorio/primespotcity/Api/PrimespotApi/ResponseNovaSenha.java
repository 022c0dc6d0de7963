package br.com.ixnorio.primespotcity.Api.PrimespotApi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of the password reset: status, and msg telling why it failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseNovaSenha implements Serializable {
  private boolean status;
  private String msg;

  public boolean getStatus() {
    return status;
  }

  public String getMsg() {
    return msg;
  }
}
