/*
 * Stand-in for com.google.android.gms.common.api.Api (play-services-base), not served for this
 * support-library code. It only names an API handed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
