package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Scope: an OAuth scope a GoogleApiClient asks for.
 */
public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
