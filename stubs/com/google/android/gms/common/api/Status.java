package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status: a status code, 0 meaning success.
 */
public class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
