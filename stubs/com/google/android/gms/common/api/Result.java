// Stand-in for Google Play services' Result: any answer of an API call carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
