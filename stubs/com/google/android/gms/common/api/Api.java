/*
 * Stand-in for a Google Play services API a client asks for (an outside service, not rebuilt).
 */
package com.google.android.gms.common.api;

public final class Api {
}
