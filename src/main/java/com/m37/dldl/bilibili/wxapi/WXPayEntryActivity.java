/*
 * A WeChat payment entry activity; all its behaviour is inherited.
 */
package com.m37.dldl.bilibili.wxapi;

import com.bsgamesdk.android.activity.BaseWXEntryActivity;

public class WXPayEntryActivity extends BaseWXEntryActivity {
}
