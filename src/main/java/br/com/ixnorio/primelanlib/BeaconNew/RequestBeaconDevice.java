/*
 * Multi-value form parameters for a beacon device request; each new instance starts with one os
 * entry of value 1 and writes a debug log line.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import android.util.Log;

import org.springframework.util.LinkedMultiValueMap;

public class RequestBeaconDevice extends LinkedMultiValueMap<String, String>  {

    public RequestBeaconDevice() {
        Log.d("REQUEST","BEACON");
        add("os", "1");
    }
}
