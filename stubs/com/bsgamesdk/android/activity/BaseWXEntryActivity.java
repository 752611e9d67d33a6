// Stand-in for the platform game SDK's WeChat result screen (billing; not rebuilt): it logs the
// intent that WeChat started it with and finishes.
package com.bsgamesdk.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BaseWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseWXEntryActivity", "WeChat result " + getIntent());
        finish();
    }
}
