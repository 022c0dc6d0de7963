/*
 * Serializable top-level reply holding the list of TaxiFeature entries.
 */
package br.com.ixnorio.primespotcity.Models.Vitoria;

import java.io.Serializable;
import java.util.ArrayList;

public class TaxiResponse implements Serializable {
    public ArrayList<TaxiFeature> features;
}
