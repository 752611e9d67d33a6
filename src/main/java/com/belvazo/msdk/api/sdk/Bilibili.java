/*
 * Adapts the Platform base class to the GSCPubCommon SDK. initPlatform hands the ids and key from
 * init to the SDK and wires the init, exit and account-invalid callbacks. A login runs the SDK
 * login, keeps the uid and names, then on the UI thread checks the token with MRequestManager; on
 * state 1 it rebuilds serverMap, arms one role upload, starts the heartbeat and reports success.
 * pay builds pdata before handing off to the base class, and payPlatform starts the SDK payment.
 * SDK failures are posted to biliHandler as codes 0x01 to 0x04, which call the stored login or pay
 * listener.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.bsgamesdk.android.callbacklistener.AccountCallBackListener;
import com.bsgamesdk.android.callbacklistener.BSGameSdkError;
import com.bsgamesdk.android.callbacklistener.CallbackListener;
import com.bsgamesdk.android.callbacklistener.ExitCallbackListener;
import com.bsgamesdk.android.callbacklistener.InitCallbackListener;
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener;
import com.gsc.pub.GSCPubCommon;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Bilibili extends Platform {
    private String merchant_id;
    private String app_id;
    private String blibli_server_id;
    private String app_key;
    private String puid;
    private String puserName;
    private String pnickname;
    /**
     * Null until the first successful verification, then replaced with a new map on each one, not
     * merged; payPlatform refuses to pay while it is null.
     */
    private HashMap<String, String> serverMap;
    /**
     * Set on each payPlatform call; BiliHandler sends codes 0x03 and 0x04 to it.
     */
    private SQResultListener payHanderListener;
    /**
     * Set by loginPlatform and changeAccount; BiliHandler sends codes 0x01 and 0x02 to it.
     */
    private SQResultListener loginHanderListener;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so listener failures are delivered there rather than on the SDK callback thread.
     */
    private Handler biliHandler = new BiliHandler();
    //登录之后 上传角色信息
    private boolean isNeedUploadRoleInfo = false;

    public Bilibili(Context context, InitBean initMsg, SQResultListener initListener) {
        super(context, initMsg, initListener);
    }

    @Override
    protected void initPlatform() {
        merchant_id = init.getMerchantId();
        app_id = init.getAppid();
        blibli_server_id = init.getServerId();
        app_key = init.getAppkey();
        BelvaZoCore.sendLog("B站初始化：appid=" + app_id + " server_id=" + blibli_server_id + " merchant_id=" + merchant_id);
        // context is cast to Activity here and in most SDK calls below, so this platform must be
        // built with an Activity.
        GSCPubCommon.getInstance().init(((Activity) context),
                merchant_id,
                app_id,
                blibli_server_id,
                app_key,
                new InitCallbackListener() {
                    @Override
                    public void onSuccess() {
                        if (initListener != null) {
                            initListener.onSuccess(new Bundle());
                        } else {
                            System.err.println("SQ initListener is NULL!");
                        }
                        BelvaZoCore.sendLog("B站初始化完成");
                    }

                    @Override
                    public void onFailed() {
                        initListener.onFailture(203, "初始化失败");
                    }
                },
                new ExitCallbackListener() {
                    @Override
                    public void onExit() {
                        // The heartbeat is stopped before System.exit ends the process, so
                        // reporting ends first.
                        BelvaZoCore.sendLog("退出游戏，调用数据sdk的stop方法");
                        GSCPubCommon.getInstance().stopHeart(((Activity) context));
                        System.exit(0);
                    }
                });
        //账号失效的回调,重新登录
        GSCPubCommon.getInstance().setAccountListener(new AccountCallBackListener() {
            @Override
            public void onAccountInvalid() {
                BelvaZoCore.sendLog("bilibili账号登出");
                // Logs in again with the base-class listener field, not loginHanderListener.
                loginPlatform(listener);
            }
        });
    }

    @Override
    protected void loginPlatform(final SQResultListener loginListener) {
        BelvaZoCore.sendLog("B站登录");
        // Stored before the SDK call so that failures posted to biliHandler can reach this login's
        // listener.
        loginHanderListener = loginListener;
        GSCPubCommon.getInstance().login(new CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                BelvaZoCore.sendLog("B站登录成功");
                // puid is later parsed as a long in startBiliPay, and pnickname is the fallback
                // role name in submitRoleInfo.
                puid = data.getString("uid");
                puserName = data.getString("username");
                pnickname = data.getString("nickname");
                BelvaZoCore.sendLog("B站登录成：puid=" + puid + " pusername=" + puserName + "  pnickname=" + pnickname);
                // Kept final so the Runnable below can pass it to the token check.
                final String access_token = data.getString("access_token");
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Exceptions here are only printed; the login listener is not told.
                        try {
                            login2SQ(access_token, loginListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailed(BSGameSdkError error) {
                BelvaZoCore.sendLog("onFailed" + "\n"
                        + "ErrorCode : " + error.getErrorCode() + "\n"
                        + "ErrorMessage : " + error.getErrorMessage());
                // Code 0x01 reports 203 to the login listener and also calls back2GameListener.
                biliHandler.obtainMessage(0x01, error.getErrorMessage()).sendToTarget();
            }

            @Override
            public void onError(BSGameSdkError error) {
                BelvaZoCore.sendLog("onError" + "\n"
                        + "ErrorCode : " + error.getErrorCode() + "\n"
                        + "ErrorMessage : " + error.getErrorMessage());
                // Code 0x02 reports 204 to the login listener, with no back2GameListener call.
                biliHandler.obtainMessage(0x02, error.getErrorMessage()).sendToTarget();
            }
        });
    }

    /**
     * 带着bilibili的token到SQ鉴权
     *
     * @param access_token
     */
    private void login2SQ(String access_token, final SQResultListener loginListener) {
        // Sends the SDK token to the server for checking; the reply's state field decides success,
        // and every failure path posts code 0x01.
        MRequestManager requestManager = new MRequestManager(context);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("version", "1.4.3");
        requestManager.verifyTokenRequst(mapToJson(maps), access_token, new MRequestCallBack() {
            @Override
            public void onRequestSuccess(String SQresult) {
                // Cleared on both success and error, so the flag never stays set after the request
                // ends.
                upingData25g = false;
                try {
                    JSONObject object = new JSONObject(SQresult);
                    if (object.getInt("state") == 1) {
                        //保存SQ鉴权得到的服务器列表
                        String server_info = object.getJSONObject("data").getString("server_info");
                        JSONObject jsonObject = new JSONObject(server_info);
                        BelvaZoCore.sendLog("-------->" + jsonObject.toString());
                        // Each server_info key and its string value go into a fresh map, so a
                        // later login drops servers missing from the new reply.
                        serverMap = new HashMap<>();
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObject.getString(key);
                            serverMap.put(key, value);
                            BelvaZoCore.sendLog("bili解析服务器-key=" + key + " value=" + value);
                        }
                        BelvaZoCore.sendLog("登录成功，设置isNeedUploadRoleInfo为true");
                        // Arms exactly one submitRoleInfo call for this login.
                        isNeedUploadRoleInfo = true;
                        //初始化数据收集SDK
                        initDataCollectSDK(puid);
                        loginSuccessCallBack(SQresult,loginListener);
                    } else {
                        biliHandler.obtainMessage(0x01, "登录验证失败").sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported as a login failure (203).
                    biliHandler.obtainMessage(0x01, "登录验证失败").sendToTarget();
                }
            }

            @Override
            public void onRequestError(String error_msg) {
                upingData25g = false;
                // A network error is reported the same way as a rejected token, code 203.
                biliHandler.obtainMessage(0x01, "登录验证失败").sendToTarget();
            }
        }, false);
    }

    @Override
    public void pay(Context context, String orderId, String productName,
                    String currencyName, String serverId, String serverName,
                    String extend, String roleId, String roleName,
                    int roleLevel, float money, int radio,
                    SQResultListener payListener) {
        //bilibili支付的时候不需要输入金额,直接调起支付
        isNeedInputMoney = false;
        try {
            JSONObject object = new JSONObject();
            // money is in yuan and amountL in fen, rounded: money 6.99 gives 699.
            int amountL = Math.round(money * 100);
            object.put("pversion", "1.6.9.4");
            object.put("money", amountL);
            // That is ten game units per whole unit: 699 / 100 * 10 = 69.
            object.put("game_money", (int) (amountL / 100d * 10));
            pdata = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BelvaZoCore.sendLog("调用 pay 方法之前获取pdata:" + pdata);
        // The original money float is passed on unchanged, not the rounded amount.
        super.pay(context, orderId, productName, currencyName, serverId, serverName, extend, roleId, roleName, roleLevel, money, radio, payListener);
    }

    @Override
    protected void payPlatform(Context context, String orderId, String productName, String currencyName, String serverId, String serverName, String extend, String roleId, String roleName, int roleLevel, float money, int radio, final String moid, final String pdata, final SQResultListener payListener) {
        payHanderListener = payListener;
        BelvaZoCore.sendLog("开发传递服务器id=" + serverId);
        // serverMap is only a gate and a log source here: the SDK gets the configured
        // blibli_server_id, not serverId or its mapped value.
        if (serverMap != null) {
            BelvaZoCore.sendLog("支付：服务器ID=" + serverMap.get(serverId));
            try {
                JSONObject object = new JSONObject(pdata);
                String notify_url = object.optString("notify_url");
                String order_sign = object.optString("order_sign");
                // This uses the same formula as pay, so both give the same amounts:
                // 6.99 gives 699 and 69.
                int amountL = Math.round(money * 100);
                int gameMoney = (int) (amountL / 100d * 10);
                startBiliPay(roleName, amountL, gameMoney, blibli_server_id, moid, productName, notify_url, order_sign, payListener);
            } catch (JSONException e) {
                e.printStackTrace();
                // A bad pdata is reported straight to the listener, not through biliHandler.
                payListener.onFailture(204, "支付失败");
            }
        } else {
            // With no verified login yet, this fails through code 0x04 as pay error 204.
            biliHandler.obtainMessage(0x04, "服务器ID不正确").sendToTarget();
        }
    }

    /**
     * fee and feeInGame are the amounts worked out in payPlatform.
     */
    private void startBiliPay(String role, int fee, int feeInGame, String serverId, String outTradeNo, String subject, String notifyUrl, String orderSign, final SQResultListener payListener) {
        BelvaZoCore.sendLog("fee =" + fee);
        BelvaZoCore.sendLog("feeInGame =" + feeInGame);
        BelvaZoCore.sendLog("server_id =" + serverId);
        BelvaZoCore.sendLog("notify_url =" + notifyUrl);
        BelvaZoCore.sendLog("order_sign =" + orderSign);
        // Long.parseLong throws a NumberFormatException when puid is null or not numeric, as it is
        // before a login. outTradeNo and subject are each passed twice.
        GSCPubCommon.getInstance().pay(Long.parseLong(puid),
                puserName,
                role,
                serverId,
                fee,
                feeInGame,
                outTradeNo,
                subject,
                subject,
                outTradeNo,
                notifyUrl,
                orderSign,
                new OrderCallbackListener() {

                    @Override
                    public void onSuccess(String BSGameOrderNum, String CPOrderNum) {
                        BelvaZoCore.sendLog("B站支付onSuccess");
                        // Success calls the listener directly on the SDK callback thread, while
                        // failures go through biliHandler.
                        payListener.onSuccess(new Bundle());
                    }

                    @Override
                    public void onFailed(String BSGameOrderNum, BSGameSdkError error) {
                        BelvaZoCore.sendLog("B站支付onFailed" + "\n"
                                + "payOutTradeNo: " + BSGameOrderNum + "\n"
                                + "ErrorCode : " + error.getErrorCode() + "\n"
                                + "ErrorMessage : " + error.getErrorMessage());
                        // Both pay failure kinds end as 204; 0x03 and 0x04 differ only in which
                        // SDK callback posts them.
                        biliHandler.obtainMessage(0x03, error.getErrorMessage()).sendToTarget();
                    }

                    @Override
                    public void onError(String BSGameOrderNum, BSGameSdkError error) {
                        BelvaZoCore.sendLog("B站支付onError" + "\n"
                                + "payOutTradeNo: " + BSGameOrderNum + "\n"
                                + "ErrorCode : " + error.getErrorCode() + "\n"
                                + "ErrorMessage : " + error.getErrorMessage());
                        biliHandler.obtainMessage(0x04, error.getErrorMessage()).sendToTarget();
                    }
                });
    }

    @Override
    public void logout(final Context context, final SQResultListener listener) {
        BelvaZoCore.sendLog("B站 退出");
        GSCPubCommon.getInstance().exit(new
                                                ExitCallbackListener() {
                                                    @Override
                                                    public void onExit() {
                                                        BelvaZoCore.sendLog("退出回调，调用数据sdk的stop方法");
                                                        GSCPubCommon.getInstance().stopHeart(((Activity) context));
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // When getUcDebug returns 1 the activity is finished
                                                                // and the process ends, so the listener is never
                                                                // called.
                                                                if (init.getUcDebug() == 1) {
                                                                    ((Activity) context).finish();
                                                                    System.exit(0);
                                                                } else {
                                                                    listener.onSuccess(new Bundle());
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
    }

    @Override
    public void setSwitchAccountListener(SQResultListener listener) {
        super.setSwitchAccountListener(listener);
    }

    @Override
    public void changeAccount(Context context, SQResultListener listener) {
        // The base class runs first; the heartbeat is then stopped and only restarted in
        // initDataCollectSDK after the new login is verified.
        super.changeAccount(context, listener);
        BelvaZoCore.sendLog("B站切换账号,调用数据sdk的stop方法");
        GSCPubCommon.getInstance().stopHeart(((Activity) context));
        loginHanderListener = listener;
        loginPlatform(listener);
    }

    @Override
    public void creatRoleInfo(HashMap<String, String> roleInfo) {
        super.creatRoleInfo(roleInfo);
        // Reads the roleId and roleName keys; a missing key passes null to createRole.
        String roleId = roleInfo.get("roleId");
        String roleName = roleInfo.get("roleName");
        BelvaZoCore.sendLog("B站创建角色=" + roleInfo.toString());
        GSCPubCommon.getInstance().createRole(roleName, roleId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // appOnline here and appOffline in onStop follow the activity's foreground state.
        GSCPubCommon.getInstance().appOnline(((Activity) context));
    }

    @Override
    public void onStop() {
        super.onStop();
        GSCPubCommon.getInstance().appOffline(((Activity) context));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BelvaZoCore.sendLog("退出游戏，调用停止上报");
        // The heartbeat is stopped before appDestroy.
        GSCPubCommon.getInstance().stopHeart(((Activity) context));
        GSCPubCommon.getInstance().appDestroy(((Activity) context));
    }

    @Override
    public void submitRoleInfo(HashMap<String, String> roleInfo) {
        BelvaZoCore.sendLog("B站提交角色");
        // Runs once per verified login; the flag is cleared before the map is read, so any later
        // call just logs and returns until the next login.
        if (!isNeedUploadRoleInfo) {
            BelvaZoCore.sendLog("b站不能第二次提交角色信息");
            return;
        }
        isNeedUploadRoleInfo = false;
        String serverName = roleInfo.get("serverName");
        String roleId = roleInfo.get("roleId");
        String roleName = roleInfo.get("roleName");
        BelvaZoCore.sendLog("B站提交角色=" + roleInfo.toString());
        // An empty or missing role name falls back to the nickname from the login, and an empty
        // server name to a fixed zone label.
        roleName = TextUtils.isEmpty(roleName) ? pnickname : roleName;
        serverName = TextUtils.isEmpty(serverName) ? "bilibili区" : serverName;
        // The zone id is always the configured blibli_server_id, not a value from roleInfo.
        GSCPubCommon.getInstance().notifyZone(blibli_server_id, serverName, roleId, roleName);
    }

    /**
     * 初始化数据收集sdk
     *
     * @param puid
     */

    private void initDataCollectSDK(String puid) {
        //初始化数据收集SDK
        DataParamsModel model = new DataParamsModel();
        // Uses the ids from initPlatform and the uid from the verified login, so it is only called
        // after both.
        model.setApp_id(app_id);
        model.setServer_id(blibli_server_id);
        model.setMerchant_id(merchant_id);
        model.setUid(puid);
        //上报数据
        GSCPubCommon.getInstance().startHeart(((Activity) context));
    }

    /**
     * Turns posted codes into listener calls: 0x01 gives login 203, 0x02 gives login 204, 0x03 and
     * 0x04 give pay 204. Any other code is ignored.
     */
    private class BiliHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x01:
                    // Both login failure codes clear this flag even when no listener is set.
                    upingData25g = false;
                    if (loginHanderListener != null) {
                        loginHanderListener.onFailture(203, (String) msg.obj);
                        BelvaZoCore.sendLog("登录取消");
                        // Called only for 0x01 and only when a login listener exists.
                        if (back2GameListener != null) {
                            back2GameListener.onSuccess(new Bundle());
                            BelvaZoCore.sendLog("登录取消，调用back2GameListener");
                        }
                    }
                    break;
                case 0x02:
                    upingData25g = false;
                    if (loginHanderListener != null) {
                        loginHanderListener.onFailture(204, (String) msg.obj);
                        BelvaZoCore.sendLog("登录失败");
                    }
                    break;
                case 0x03:
                case 0x04:
                    // A pay failure before any payPlatform call finds no listener and is dropped.
                    if (payHanderListener != null) {
                        payHanderListener.onFailture(204, (String) msg.obj);
                        BelvaZoCore.sendLog("支付失败");
                    }
                    break;
            }

        }
    }
}
