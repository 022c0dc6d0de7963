/*
 * Serializable text attributes of one taxi entry, paired with a Geometry inside a TaxiFeature.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import java.io.Serializable;

public class TaxiAttribute implements Serializable {
    public String nome;
    public String localizacao;
    public String bairro;
    public String referencia;
    public String telefone;
}
