/*
 * Plain data holder for one beacon's content, which the scan service fills from JSON with Gson.
 */
package br.com.ixnorio.primelanlib.Beacon;

import java.io.Serializable;

public class BeaconInfo implements Serializable
{
    public String titulo;

    public String mensagem;

    public String link;

    public String audio;

    public String imagem;

    public String html;
}
