/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base), not
 * served for this support-library code. The stand-in services are always present, so the check
 * answers SUCCESS; the error dialog is a plain alert naming the code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Null for SUCCESS, as there is nothing to report.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("O Google Play Services não está disponível (código " + errorCode + ").")
                .setPositiveButton("Ok", null)
                .create();
    }
}
