package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to cancelling a booking. A null error means it was cancelled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cancelamento {
    private String error;

    public String getError() {
        return error;
    }
}
