// Stand-in for Google Play services' API token: the service a GoogleApiClient is built with; every
// service here runs in-process, so the token needs no contents.
package com.google.android.gms.common.api;

public final class Api {
}
