/*
 * Stand-in for a Google Play services call's pending result (an outside service, not rebuilt):
 * the stand-in answers at once, so await returns the result.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
