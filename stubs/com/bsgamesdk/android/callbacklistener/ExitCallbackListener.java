// Stand-in for the platform game SDK's callback type (sign-in and billing; not rebuilt).
package com.bsgamesdk.android.callbacklistener;

public interface ExitCallbackListener {

    void onExit();
}
