package com.valvotix.basenetwork;

/**
 * Receives the body of an HTTPURLConnection request on the UI thread.
 */
public interface onBaseServerResponse {

    void onResponse(String response);
}
