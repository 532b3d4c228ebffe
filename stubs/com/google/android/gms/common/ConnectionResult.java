/* Stand-in for Google sign-in (play-services-auth; sign-in services are not rebuilt). */
package com.google.android.gms.common;

public final class ConnectionResult {
}
