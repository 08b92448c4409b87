/*
 * Working replacement of the thinkive framework's ResponseListener: the answer of an HTTP call
 * made through HttpService or NetWorkService, heard on the main thread.
 */
package com.android.thinkive.framework.network;

public interface ResponseListener<T> {

    void onResponse(T response);

    void onErrorResponse(Exception exception);
}
