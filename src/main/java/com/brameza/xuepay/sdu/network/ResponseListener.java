/*
 * Callback for a RequestSender request: the JSON object on success, or the VolleyError.
 */
package com.brameza.xuepay.sdu.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The answer to a {@link RequestSender} request: the server's JSON, or the failure.
 */
public interface ResponseListener {
    void onResponse(JSONObject response);

    void onError(VolleyError error);
}
