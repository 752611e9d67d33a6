/*
 * Reports a channel call's outcome: a Bundle on success, otherwise an error code and message.
 */
package com.belvazo.msdk.api;

import android.os.Bundle;

public interface SQResultListener {

    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
