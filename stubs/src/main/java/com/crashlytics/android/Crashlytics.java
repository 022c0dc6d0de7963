/*
 * Stand-in for com.crashlytics.android.Crashlytics, which is not served and would report crashes to
 * a remote service. A kit that does nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    public Crashlytics() {
    }
}
