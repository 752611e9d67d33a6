// Stand-in for the platform game SDK's callback type (sign-in and billing; not rebuilt).
package com.bsgamesdk.android.callbacklistener;

public interface OrderCallbackListener {

    void onSuccess(String bsGameOrderNum, String cpOrderNum);

    void onFailed(String bsGameOrderNum, BSGameSdkError error);

    void onError(String bsGameOrderNum, BSGameSdkError error);
}
