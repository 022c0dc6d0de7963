/*
 * Serializable pair of one taxi's attributes and its coordinates.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import java.io.Serializable;

public class TaxiFeature implements Serializable {
    public TaxiAttribute attributes;
    public Geometry geometry;
}
