/*
 * Holds the state every channel shares and exposes the public entry points, most of which forward
 * to abstract hooks that each channel fills in. login and pay only forward. changeAccount,
 * creatRoleInfo and the lifecycle hooks do nothing unless a channel overrides them.
 * loginSuccessCallBack wraps the verified server answer in a Bundle for the game.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.os.Bundle;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道基类：游戏通过它初始化、登录、支付、上报角色、切换账号和登出
 */
public abstract class Platform {

    protected Context context;
    protected InitBean init;
    /**
     * Stored for subclasses; the base class never calls it.
     */
    protected SQResultListener initListener;
    //切换账号（账号失效后重新登录）的监听
    protected SQResultListener listener;
    //登录取消后回到游戏的监听
    protected SQResultListener back2GameListener;
    /**
     * Passed unchanged to payPlatform on every pay. Nothing in this class sets it, so it stays
     * null unless a subclass assigns it.
     */
    protected String pdata;
    protected boolean upingData25g;
    protected boolean isNeedInputMoney;

    public Platform(Context context, InitBean initMsg, SQResultListener initListener) {
        this.context = context;
        this.init = initMsg;
        this.initListener = initListener;
        // Runs inside the superclass constructor, before the subclass's own field initializers and
        // constructor body, so initPlatform cannot rely on those.
        initPlatform();
    }

    protected abstract void initPlatform();

    protected abstract void loginPlatform(SQResultListener loginListener);

    protected abstract void payPlatform(Context context, String orderId, String productName, String currencyName, String serverId, String serverName, String extend, String roleId, String roleName, int roleLevel, float money, int radio, String moid, String pdata, SQResultListener payListener);

    public abstract void logout(Context context, SQResultListener listener);

    public abstract void submitRoleInfo(HashMap<String, String> roleInfo);

    public void login(Context context, SQResultListener listener) {
        // The context argument is dropped, and loginPlatform gets only the listener, so a channel
        // works with the context stored by the constructor.
        loginPlatform(listener);
    }

    public void pay(Context context, String orderId, String productName,
                    String currencyName, String serverId, String serverName,
                    String extend, String roleId, String roleName,
                    int roleLevel, float money, int radio,
                    SQResultListener payListener) {
        // orderId is passed twice, once as orderId and once as moid. pdata comes from the field,
        // not from the caller; for "order-1" both id parameters receive "order-1".
        payPlatform(context, orderId, productName, currencyName, serverId, serverName, extend, roleId, roleName, roleLevel, money, radio, orderId, pdata, payListener);
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        this.listener = listener;
    }

    public void setBack2GameListener(SQResultListener back2GameListener) {
        this.back2GameListener = back2GameListener;
    }

    /**
     * Empty here, so switching does nothing for a channel that does not override it.
     */
    public void changeAccount(Context context, SQResultListener listener) {
    }

    public void creatRoleInfo(HashMap<String, String> roleInfo) {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * 登录鉴权成功，把服务器的返回交给游戏
     */
    protected void loginSuccessCallBack(String result, SQResultListener loginListener) {
        // The server reply is passed on unparsed under the key data. A reply of {"state":1,...}
        // therefore reaches the game as bundle.getString("data").
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        loginListener.onSuccess(bundle);
    }

    protected String mapToJson(HashMap<String, String> map) {
        // Turns each map entry into a JSON member; for example {roleId=r1} becomes
        // {"roleId":"r1"}.
        return new JSONObject(map).toString();
    }
}
