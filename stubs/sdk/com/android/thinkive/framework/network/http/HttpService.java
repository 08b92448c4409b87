/*
 * Working replacement of the thinkive framework's HttpService: HTTP calls through Volley, on a
 * request queue of its own, answered on the main thread with the reply parsed as a JSONObject.
 * jsonRequest POSTs its params form-encoded to a named address (ConfigManager); multiPartRequest
 * POSTs string and file parts as multipart/form-data to a URL.
 */
package com.android.thinkive.framework.network.http;

import android.content.Context;

import com.android.thinkive.framework.CoreApplication;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpService {

    private static final HttpService instance = new HttpService();

    private RequestQueue requestQueue;
    private Context queueContext;

    public static HttpService getInstance() {
        return instance;
    }

    private synchronized RequestQueue getRequestQueue() {
        Context context = CoreApplication.getInstance();
        if (requestQueue == null || queueContext != context) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(context);
            queueContext = context;
        }
        return requestQueue;
    }

    /**
     * POSTs the params, form-encoded, to the address named urlName. Params whose value is null are
     * left out.
     */
    public void jsonRequest(String urlName, Map<String, String> params, ResponseListener<JSONObject> listener) {
        String url = ConfigManager.getInstance(CoreApplication.getInstance()).getAddressConfigBean(urlName).getPriorityValue();
        StringBuilder form = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            send(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"),
                    null, listener);
        } catch (UnsupportedEncodingException e) {
            listener.onErrorResponse(e);
        }
    }

    /**
     * POSTs the string params and the files as multipart/form-data to url; timeoutMs and retries
     * make the request's retry policy.
     */
    public void multiPartRequest(String url, HashMap<String, FileBody> files, HashMap<String, String> params,
                                 int timeoutMs, int retries, ResponseListener<JSONObject> listener) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", "UTF-8"));
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, FileBody> entry : files.entrySet()) {
                builder.addPart(entry.getKey(), entry.getValue());
            }
        }
        HttpEntity entity = builder.build();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            entity.writeTo(body);
        } catch (IOException e) {
            listener.onErrorResponse(e);
            return;
        }
        send(url, entity.getContentType().getValue(), body.toByteArray(),
                new DefaultRetryPolicy(timeoutMs, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT), listener);
    }

    private void send(String url, final String contentType, final byte[] body, DefaultRetryPolicy retryPolicy,
                      final ResponseListener<JSONObject> listener) {
        JsonRequest request = new JsonRequest(url, Request.Method.POST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        getRequestQueue().add(request);
    }
}
