/*
 * Checks the Bilibili channel against the platform stub and the local login server. Each listener
 * appends a line such as "login ok {...}" or "pay 204 未支付" to calls, and platform() reads back
 * what the stub logged under GSCPubCommon. setUp builds an activity and signs in player 10086
 * before every test. Tests that need verification start LoginServer themselves, and tearDown stops
 * it. awaitCalls polls with sleeps and main-looper idles because verification answers are posted
 * from a worker thread.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.belvazo.loginserver.LoginServer;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;
import com.gsc.pub.GSCPubCommon;
import com.sun.net.httpserver.HttpServer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BilibiliTest {

    /**
     * An ordered record of every answer. Assertions compare it whole, so one extra or missing
     * callback fails the test.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // login returns this account unless a test signs in another, which is why uid 10086 and
        // nickname 小明 appear in the pay and role logs.
        GSCPubCommon.signIn("10086", "player", "小明", "token-1");
    }

    @After
    public void tearDown() {
        // Only tests that started a server have one. It must be stopped because the next test
        // binds the same host and port.
        if (server != null) {
            server.stop(0);
        }
    }

    private SQResultListener listener(final String name) {
        return new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // A bundle without a data key records just "name ok", as init and logout give. A
                // login answer appends the server reply, for example "login ok {"state":1,...}".
                calls.add(name + " ok" + (bundle.containsKey("data") ? " " + bundle.getString("data") : ""));
            }

            @Override
            public void onFailture(int code, String msg) {
                calls.add(name + " " + code + " " + msg);
            }
        };
    }

    /**
     * An empty appId makes the platform's init fail, which the channel reports to the game as 203
     * 初始化失败.
     */
    private Bilibili init(String appId) {
        InitBean bean = new InitBean();
        bean.setMerchantId("1");
        bean.setAppid(appId);
        bean.setServerId("378");
        bean.setAppkey("key");
        return new Bilibili(activity, bean, listener("init"));
    }

    /**
     * Returns after 500 rounds of 10 ms without failing and leaves the assertion to show what
     * arrived. The last idle runs anything posted after the count was reached.
     */
    private void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a channel whose login has been verified. The first clear drops answers from earlier
     * steps of the test; the second drops "init ok" and "login ok", so the caller sees only its
     * own answers.
     */
    private Bilibili loggedIn() throws Exception {
        server = LoginServer.start(MRequestManager.getVerifyUrl(activity));
        calls.clear();
        Bilibili bilibili = init("1000");
        bilibili.login(activity, listener("login"));
        awaitCalls(2);
        calls.clear();
        return bilibili;
    }

    private List<String> platform() {
        List<String> lines = new ArrayList<>();
        // ShadowLog keeps this test's lines in order, so indexes counted from the end name the
        // latest platform calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GSCPubCommon")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void initAnswersTheGame() {
        init("1000");
        init("");
        // Init answers at once with no waiting: ok for appId 1000 and 203 for an empty one.
        assertEquals(List.of("init ok", "init 203 初始化失败"), calls);
    }

    @Test
    public void verifiedLoginReachesTheGameAndStartsTheHeartbeat() throws Exception {
        server = LoginServer.start(MRequestManager.getVerifyUrl(activity));
        init("1000").login(activity, listener("login"));
        awaitCalls(2);
        assertEquals(2, calls.size());
        // The login answer carries the server's JSON unparsed. state 1 means the token was
        // accepted.
        assertTrue(calls.get(1), calls.get(1).startsWith("login ok {\"state\":1"));
        // The heartbeat starts only after verification succeeds.
        assertTrue(platform().contains("startHeart"));
    }

    @Test
    public void refusedOrUnreachableVerificationFailsTheLoginOnce() throws Exception {
        Bilibili bilibili = init("1000");
        // No server is running yet, so the POST cannot connect and the channel answers 203 登录验证失败.
        bilibili.login(activity, listener("unreachable"));
        awaitCalls(2);
        server = LoginServer.start(MRequestManager.getVerifyUrl(activity));
        // An empty access token makes the login server answer state 0, which must fail the login
        // the same way as no server at all.
        GSCPubCommon.signIn("10087", "other", "小红", "");
        bilibili.login(activity, listener("refused"));
        awaitCalls(3);
        assertEquals(List.of("init ok", "unreachable 203 登录验证失败", "refused 203 登录验证失败"), calls);
        // Neither failed verification may start the heartbeat.
        assertTrue(!platform().contains("startHeart"));
    }

    @Test
    public void cancelledLoginGoesBackToTheGame() throws Exception {
        // With no account signed in, the platform's login fails with 6001. The channel answers the
        // login listener with 203 and then calls the back-to-game listener.
        GSCPubCommon.signIn(null, null, null, null);
        Bilibili bilibili = init("1000");
        bilibili.setBack2GameListener(listener("back"));
        bilibili.login(activity, listener("login"));
        // Three answers are expected: init, the login failure and back.
        awaitCalls(3);
        assertEquals(List.of("init ok", "login 203 用户取消登录", "back ok"), calls);
    }

    @Test
    public void payChargesFenAndGameMoneyAfterAVerifiedLogin() throws Exception {
        Bilibili bilibili = loggedIn();
        // Only the next payment is paid, because the stub clears the flag, so order-2 fails with
        // 204 未支付.
        GSCPubCommon.markNextPaymentPaid();
        bilibili.pay(activity, "order-1", "元宝", "元宝", "1", "一区", "", "r1", "勇者", 10, 6.99f, 10, listener("pay"));
        bilibili.pay(activity, "order-2", "元宝", "元宝", "1", "一区", "", "r1", "勇者", 10, 6.99f, 10, listener("pay"));
        awaitCalls(2);
        // uid 10086, 699 fen (6.99 × 100) and 69 game money (6.99 × 10 = 69.9 with the fraction
        // dropped) reach the platform for order-1.
        assertTrue(platform().contains("pay 10086 勇者 378 699 69 order-1"));
        assertEquals(List.of("pay ok", "pay 204 未支付"), calls);
    }

    @Test
    public void payWithoutALoginIsRefused() {
        init("1000").pay(activity, "order-1", "元宝", "元宝", "1", "一区", "", "r1", "勇者", 10, 6f, 10, listener("pay"));
        // No network call is made, so one idle of the main looper is enough.
        shadowOf(Looper.getMainLooper()).idle();
        // Without a verified login the channel refuses with 204 服务器ID不正确 before calling the
        // platform, so no pay line is logged.
        assertEquals(List.of("init ok", "pay 204 服务器ID不正确"), calls);
        assertTrue(!platform().toString().contains("pay "));
    }

    @Test
    public void logoutStopsTheHeartbeatAndAnswersTheGame() throws Exception {
        loggedIn().logout(activity, listener("logout"));
        // Logout answers synchronously, so no wait is needed before asserting.
        assertEquals(List.of("logout ok"), calls);
        assertTrue(platform().containsAll(List.of("exit", "stopHeart")));
    }

    @Test
    public void changeAccountStopsTheHeartbeatAndLogsInAgain() throws Exception {
        Bilibili bilibili = loggedIn();
        // A new player signs in first, so the re-login verifies another uid with a non-empty
        // token.
        GSCPubCommon.signIn("10087", "other", "小红", "token-2");
        bilibili.changeAccount(activity, listener("switch"));
        // Right after changeAccount, stopHeart is second to last; the last line is the platform
        // login it triggered.
        assertEquals("stopHeart", platform().get(platform().size() - 2));
        awaitCalls(1);
        assertTrue(calls.toString(), calls.get(0).startsWith("switch ok {\"state\":1"));
    }

    @Test
    public void invalidAccountLogsInAgainToTheSwitchAccountListener() throws Exception {
        Bilibili bilibili = loggedIn();
        // invalidateAccount calls the listener the channel registered with the platform. The
        // channel logs in again and answers this switch-account listener.
        bilibili.setSwitchAccountListener(listener("invalid"));
        GSCPubCommon.invalidateAccount();
        awaitCalls(1);
        assertTrue(calls.toString(), calls.get(0).startsWith("invalid ok {\"state\":1"));
    }

    @Test
    public void exitFromThePlatformStopsTheHeartbeatAndEndsTheProcess() {
        init("1000");
        List<Integer> exits = new ArrayList<>();
        // Allows every permission check but turns System.exit into a SecurityException and records
        // the status, so the test JVM keeps running. This needs a JDK that still lets tests
        // install a security manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            GSCPubCommon.exitFromPlatform();
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally so that later tests and the JVM can exit normally.
            System.setSecurityManager(null);
        }
        // Exactly one exit is expected, with status 0.
        assertEquals(List.of(0), exits);
        // The platform stub logs nothing for the exit itself, so stopHeart being last shows the
        // heartbeat was stopped before exit was called.
        assertEquals("stopHeart", platform().get(platform().size() - 1));
    }

    @Test
    public void rolesReachThePlatformAndSubmitOncePerLogin() throws Exception {
        Bilibili bilibili = init("1000");
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleName", "");
        role.put("serverName", "");
        // Submitted before any login.
        bilibili.submitRoleInfo(role);
        bilibili = loggedIn();
        bilibili.creatRoleInfo(role);
        bilibili.submitRoleInfo(role);
        // A second submit within one login must log nothing; otherwise the last two lines would
        // both be notifyZone.
        bilibili.submitRoleInfo(role);
        List<String> told = platform();
        // createRole logs the empty roleName as nothing between two spaces. notifyZone gets
        // serverId 378 from init, serverName bilibili区 and the nickname 小明 in place of the empty
        // names given.
        assertEquals(List.of("createRole  r1", "notifyZone 378 bilibili区 r1 小明"), told.subList(told.size() - 2, told.size()));
    }

    @Test
    public void lifecycleReachesThePlatform() {
        Bilibili bilibili = init("1000");
        bilibili.onResume();
        bilibili.onStop();
        bilibili.onDestroy();
        List<String> told = platform();
        // onStop logs appOffline and then stopHeart; onDestroy logs appDestroy.
        assertEquals(List.of("appOnline", "appOffline", "stopHeart", "appDestroy"), told.subList(told.size() - 4, told.size()));
    }
}
