/*
 * Response of the content endpoint. Jackson fills campaigns and skips unknown JSON properties,
 * leaving campaigns null when that key is absent.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BeaconInfo implements Serializable{

    ArrayList<Campanha> campaigns;


    public ArrayList<Campanha> getCampaigns() {
        return campaigns;
    }
}
