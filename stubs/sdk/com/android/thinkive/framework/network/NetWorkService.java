/*
 * Working replacement of the thinkive framework's NetWorkService: sends a RequestBean's params to
 * its named address, the same way as HttpService.jsonRequest.
 */
package com.android.thinkive.framework.network;

import com.android.thinkive.framework.network.http.HttpService;

import org.json.JSONObject;

public class NetWorkService {

    private static final NetWorkService instance = new NetWorkService();

    public static NetWorkService getInstance() {
        return instance;
    }

    public void request(RequestBean requestBean, ResponseListener<JSONObject> listener) {
        HttpService.getInstance().jsonRequest(requestBean.getUrlName(), requestBean.getParam(), listener);
    }
}
