package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' PendingResult: the stand-in APIs do their work when called, so this only
 * holds the result that await() hands back.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
