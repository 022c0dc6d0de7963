/*
 * Starts the beacon scan service from the given context. Any exception while starting it is
 * printed and ignored, so callers never see it.
 */
package br.com.ixnorio.primespotcity.Utils;

import android.content.Context;

import br.com.ixnorio.primespotcity.BeaconUtils.CityBeaconScanService_;

public class Utils {

    public static void startBeaconService(Context ctx) {
        try {
            CityBeaconScanService_.intent(ctx).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
