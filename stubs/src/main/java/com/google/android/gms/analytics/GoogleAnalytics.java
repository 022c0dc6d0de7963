/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics), which is
 * not served. Nothing is sent anywhere: trackers keep their hits in memory.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private int localDispatchPeriod = 1800;
    private Application autoActivityReportsApplication;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Unlike the real library, which keeps one instance per process, a different application
        // context here gives a new instance, losing settings made on the old one.
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public void enableAutoActivityReports(Application application) {
        autoActivityReportsApplication = application;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
