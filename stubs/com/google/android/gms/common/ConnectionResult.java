// Stand-in for Google Play services' connection result: the outcome code of connecting a client.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
