/*
 * Device record with a numeric id and an installation key; unknown JSON fields are skipped when
 * Jackson maps it, instead of failing.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {

    int id;
    String installationKey;

    public String getInstallationKey() {
        return installationKey;
    }
    public int getId() {
        return id;
    }
}
