/*
 * Stand-in for com.facebook.soloader.SoLoader (the AAR that Fresco brings): its init reads the
 * application's native library folder, which Robolectric's host leaves unset, and there are no
 * Android native libraries to unpack on the JVM. Only the two members that Fresco calls.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, int flags) {
    }

    /** Loads a library the JVM can find; Fresco's own native libraries are not there. */
    public static boolean loadLibrary(String shortName) {
        System.loadLibrary(shortName);
        return true;
    }
}
