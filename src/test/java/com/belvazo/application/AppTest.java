/*
 * Runs the app under Robolectric and checks three things through what they leave behind. Startup
 * is checked by the application class and the first log line under each stub tag. The device-id
 * lookup is checked by the beans handed to the id callback. The WeChat pay entry is checked by
 * whether the activity finishes.
 */
package com.belvazo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.draletec.IdsBean;
import com.draletec.IdsHelper;
import com.m37.dldl.bilibili.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidStartsTheAppFromTheManifest() {
        assertEquals(BilibiliApplication.class, app.getClass());
        // Robolectric builds the application before each test and resets ShadowLog between tests,
        // so get(0) is the line the startup code itself logged.
        assertEquals("InitEntry com.m37.dldl.bilibili", ShadowLog.getLogsForTag("JLibrary").get(0).msg);
        assertEquals("applicationAttach " + BilibiliApplication.class.getName(),
                ShadowLog.getLogsForTag("GSCPubCommon").get(0).msg);
    }

    @Test
    public void deviceIdsReachTheCallbackOnlyWhereTheDeviceHasThem() {
        List<IdsBean> ids = new ArrayList<>();
        // With ANDROID_ID cleared, MdidSdkHelper reports no support, so the callback must not fire
        // at all.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        new IdsHelper().getId(app, ids::add);
        assertTrue(ids.isEmpty());

        // Any non-empty ANDROID_ID makes MdidSdkHelper supply ids. Each id is a name-based UUID
        // string of 36 characters built from the kind plus ANDROID_ID, so aaid and oaid differ.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        new IdsHelper().getId(app, ids::add);
        // Exactly one bean: the earlier unsupported call added nothing to the same list.
        assertEquals(1, ids.size());
        assertEquals(36, ids.get(0).getOaid().length());
        assertTrue(!ids.get(0).getAaid().equals(ids.get(0).getOaid()) && ids.get(0).getVaid() != null);
    }

    @Test
    public void weChatPayResultEndsWithTheEntryFinished() {
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5);
        // create() runs onCreate only, and isFinishing becomes true once onCreate has called
        // finish().
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
        assertTrue(entry.isFinishing());
    }
}
