package br.com.ixnorio.primespotcity.Models.Vitoria;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An uploaded file: url and tipo (the file extension, e.g. "jpg"). Read from the upload reply and
 * from a request, and written back into a new request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SicArquivo {
    private String url;
    private String tipo;

    public String getUrl() {
        return url;
    }

    public String getTipo() {
        return tipo;
    }
}
