/*
 * Stand-in for the Google Fit entry point (an outside service, not rebuilt).
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {

    public static final Api SESSIONS_API = new Api();
    public static final SessionsApi SessionsApi = new SessionsApi();

    private Fitness() {
    }
}
