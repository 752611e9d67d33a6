/*
 * Readies the identifier library when the base context attaches, then hands the created
 * application to the publishing SDK; multidex support comes from the base class.
 */
package com.belvazo.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.gsc.pub.GSCPubCommon;
import com.draletec.IdsHelper;

public class BilibiliApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        GSCPubCommon.applicationAttach(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        IdsHelper.attachBaseContext(base);
    }
}
