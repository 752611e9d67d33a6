/*
 * Plays through one session against the Bilibili channel in order. It starts the login server at
 * the manifest's verify URL, signs a player in at the platform, then runs init, login, a role
 * report and a pay. It ends by switching to a second player and logging out. Each listener prints
 * its answer and bumps one shared counter. awaitAnswers waits for that counter because login
 * answers come back from a worker thread through the main looper. Nothing is asserted; the printed
 * lines are the result.
 */
package com.belvazo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.belvazo.loginserver.LoginServer;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.Bilibili;
import com.gsc.pub.GSCPubCommon;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the game's part against the channel under Robolectric and prints what it hears.
 * Run it with: mvn -q test -Dtest=BilibiliExample
 */
@RunWith(RobolectricTestRunner.class)
public class BilibiliExample {

    /**
     * A running total over all listeners, so the targets passed to awaitAnswers grow 2, 3 and 4
     * through the session.
     */
    private int answers;

    private SQResultListener print(final String call) {
        return new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                answers++;
                System.out.println(">> " + call + " onSuccess " + bundle);
            }

            @Override
            public void onFailture(int code, String msg) {
                answers++;
                System.out.println(">> " + call + " onFailture " + code + " " + msg);
            }
        };
    }

    /**
     * Waits at most 500 rounds of 10 ms, about 5 seconds, and returns quietly on timeout. Each
     * round idles the paused main looper so that posted callbacks actually run.
     */
    private void awaitAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output, including every platform call the stub logs, to the
        // console.
        ShadowLog.stream = System.out;
        System.out.println(">> app started: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server must be listening before login, because verification posts to this same URL.
        HttpServer server = LoginServer.start(MRequestManager.getVerifyUrl(activity));
        // The platform's login returns this account, so the sign-in has to come before
        // bilibili.login.
        GSCPubCommon.signIn("10086", "player", "小明", "token-10086");

        InitBean initBean = new InitBean();
        initBean.setMerchantId("1");
        initBean.setAppid("1000");
        initBean.setServerId("378");
        initBean.setAppkey("example-key");
        Bilibili bilibili = new Bilibili(activity, initBean, print("init"));
        bilibili.login(activity, print("login"));
        // Two answers are expected: init's and login's.
        awaitAnswers(2);

        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", "勇者");
        role.put("serverName", "一区");
        bilibili.creatRoleInfo(role);
        bilibili.submitRoleInfo(role);
        // markNextPaymentPaid is not called, so this payment comes back unpaid. 6.99 at ratio 10
        // reaches the platform as 699 fen and 69 game money.
        bilibili.pay(activity, "order-1", "60元宝", "元宝", "1", "一区", "", "r1", "勇者", 10, 6.99f, 10, print("pay"));
        // creatRoleInfo and submitRoleInfo answer through no listener, so pay's answer alone
        // brings the count to 3.
        awaitAnswers(3);

        // Signing in a second player first means the re-login inside changeAccount verifies uid
        // 10087.
        GSCPubCommon.signIn("10087", "player2", "小红", "token-10087");
        bilibili.changeAccount(activity, print("changeAccount"));
        awaitAnswers(4);
        // Logout answers at once, so the server can be stopped right after it without waiting.
        bilibili.logout(activity, print("logout"));
        server.stop(0);
    }
}
