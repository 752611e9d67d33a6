/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.belvazo.msdk;

import android.util.Log;

public class BelvaZoCore {

    private static final String TAG = "BelvaZoCore";

    public static void sendLog(String msg) {
        Log.d(TAG, msg);
    }
}
