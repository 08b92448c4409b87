/*
 * Working replacement of the thinkive framework's JsonRequest: a Volley request that sends its
 * JSONObject (if any) as a JSON body and answers with the reply parsed as a JSONObject. Replies are
 * never taken from Volley's cache.
 */
package com.android.thinkive.framework.network.http;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class JsonRequest extends JsonObjectRequest {

    public JsonRequest(String url, int method, JSONObject jsonRequest,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setShouldCache(false);
    }
}
