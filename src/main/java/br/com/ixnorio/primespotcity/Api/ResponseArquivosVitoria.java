/*
 * JSON reply holder whose files array binds to a list of SicArquivo through the getter and setter.
 * Jackson skips any other properties because of ignoreUnknown.
 */
package br.com.ixnorio.primespotcity.Api;

import br.com.ixnorio.primespotcity.Models.Vitoria.SicArquivo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseArquivosVitoria  {
    private ArrayList<SicArquivo> files;

    public ArrayList<SicArquivo> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<SicArquivo> files) {
        this.files = files;
    }
}
