/*
 * Serializable pair of nullable coordinates, used as the geometry of a TaxiFeature.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import java.io.Serializable;

public class Geometry implements Serializable {
    public Double x;
    public Double y;
}
