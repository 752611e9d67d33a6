// Stand-in for the platform's game SDK entry (sign-in and billing; not rebuilt). It signs in the
// account that a test or the example signed in with signIn, answers a payment unpaid unless
// markNextPaymentPaid was called, and logs every call under the tag GSCPubCommon.
package com.gsc.pub;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bsgamesdk.android.callbacklistener.AccountCallBackListener;
import com.bsgamesdk.android.callbacklistener.BSGameSdkError;
import com.bsgamesdk.android.callbacklistener.CallbackListener;
import com.bsgamesdk.android.callbacklistener.ExitCallbackListener;
import com.bsgamesdk.android.callbacklistener.InitCallbackListener;
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener;

public class GSCPubCommon {

    private static final String TAG = "GSCPubCommon";
    private static final GSCPubCommon INSTANCE = new GSCPubCommon();
    private Bundle account;
    private boolean nextPaymentPaid;
    private ExitCallbackListener exitListener;
    private AccountCallBackListener accountListener;

    public static void applicationAttach(Application application) {
        Log.d(TAG, "applicationAttach " + application.getClass().getName());
    }

    public static GSCPubCommon getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String merchantId, String appId, String serverId, String appKey,
                     InitCallbackListener initListener, ExitCallbackListener exitListener) {
        Log.d(TAG, "init " + merchantId + " " + appId + " " + serverId);
        this.exitListener = exitListener;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(appKey)) {
            initListener.onFailed();
        } else {
            initListener.onSuccess();
        }
    }

    public void setAccountListener(AccountCallBackListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * Answers at once from the account set by signIn, whereas the platform SDK shows its own
     * sign-in screen and answers when the player finishes.
     */
    public void login(CallbackListener listener) {
        Log.d(TAG, "login " + (account == null ? "-" : account.getString("uid")));
        if (account == null) {
            listener.onFailed(new BSGameSdkError(6001, "用户取消登录"));
        } else {
            listener.onSuccess(new Bundle(account));
        }
    }

    /**
     * Answers at once and ignores subject, body, extensionInfo, notifyUrl and orderSign, whereas
     * the platform SDK opens its payment screen first.
     */
    public void pay(long uid, String userName, String role, String serverId, int totalFee, int gameMoney,
                    String outTradeNo, String subject, String body, String extensionInfo,
                    String notifyUrl, String orderSign, OrderCallbackListener listener) {
        Log.d(TAG, "pay " + uid + " " + role + " " + serverId + " " + totalFee + " " + gameMoney + " " + outTradeNo);
        String orderNum = "BS" + System.currentTimeMillis();
        if (nextPaymentPaid) {
            nextPaymentPaid = false;
            listener.onSuccess(orderNum, outTradeNo);
        } else {
            listener.onFailed(orderNum, new BSGameSdkError(7001, "未支付"));
        }
    }

    public void exit(ExitCallbackListener listener) {
        Log.d(TAG, "exit");
        listener.onExit();
    }

    public void createRole(String roleName, String roleId) {
        Log.d(TAG, "createRole " + roleName + " " + roleId);
    }

    public void notifyZone(String serverId, String serverName, String roleId, String roleName) {
        Log.d(TAG, "notifyZone " + serverId + " " + serverName + " " + roleId + " " + roleName);
    }

    public void startHeart(Activity activity) {
        Log.d(TAG, "startHeart");
    }

    public void stopHeart(Activity activity) {
        Log.d(TAG, "stopHeart");
    }

    public void appOnline(Activity activity) {
        Log.d(TAG, "appOnline");
    }

    public void appOffline(Activity activity) {
        Log.d(TAG, "appOffline");
    }

    public void appDestroy(Activity activity) {
        Log.d(TAG, "appDestroy");
    }

    /** Stand-in only: the player signs in at the platform; a null uid signs out. */
    public static void signIn(String uid, String userName, String nickname, String accessToken) {
        INSTANCE.account = null;
        if (uid != null) {
            INSTANCE.account = new Bundle();
            INSTANCE.account.putString("uid", uid);
            INSTANCE.account.putString("username", userName);
            INSTANCE.account.putString("nickname", nickname);
            INSTANCE.account.putString("access_token", accessToken);
        }
    }

    /** Stand-in only: the player pays the next order. */
    public static void markNextPaymentPaid() {
        INSTANCE.nextPaymentPaid = true;
    }

    /** Stand-in only: the platform reports the account invalid. */
    public static void invalidateAccount() {
        INSTANCE.accountListener.onAccountInvalid();
    }

    /** Stand-in only: the player exits from the platform's own screen. */
    public static void exitFromPlatform() {
        INSTANCE.exitListener.onExit();
    }
}
