/*
 * One stored string, the JSON array of seen campaigns, which reads as "[]" until first written.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface BeaconPreferences {

    @DefaultString("[]")
    String jsonCampanhasVistas();
}
