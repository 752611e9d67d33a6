/*
 * Receives the outcome of a login-server request: the response body on success, otherwise an error
 * text.
 */
package com.belvazo.msdk.api;

public interface MRequestCallBack {

    void onRequestSuccess(String result);

    void onRequestError(String errorMsg);
}
