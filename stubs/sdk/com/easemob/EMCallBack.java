/*
 * Working replacement of the Easemob chat SDK's EMCallBack: how an asynchronous chat call ends.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
