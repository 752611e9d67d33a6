/*
 * Sends a JSON body holding data and access_token as a POST to the address stored in the app's
 * manifest, and reads the reply on a fresh worker thread. It hands either the body or an error
 * text to the caller's callback through a Handler on the main looper. getVerifyUrl is also static,
 * so the same address can be read without an instance.
 */
package com.belvazo.msdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 登录服务器请求：在子线程发出，结果回到主线程
 */
public class MRequestManager {

    //鉴权地址写在 AndroidManifest.xml 的 meta-data 里
    private static final String VERIFY_URL_KEY = "sq_verify_url";
    /**
     * Used only to look up the package's manifest meta-data.
     */
    private Context context;
    /**
     * Bound to the main looper when the object is created, so callbacks run on the main thread
     * whichever thread built this object.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public MRequestManager(Context context) {
        this.context = context;
    }

    public static String getVerifyUrl(Context context) throws PackageManager.NameNotFoundException {
        // An unknown package throws NameNotFoundException. An absent key gives null. An
        // application with no meta-data at all leaves metaData null, and the call then throws.
        // Inside verifyTokenRequst each of these is caught and reported as the error.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(VERIFY_URL_KEY);
    }

    /**
     * 带着渠道的token到登录服务器鉴权，showLoading 未使用
     */
    public void verifyTokenRequst(final String data, final String accessToken, final MRequestCallBack callBack, boolean showLoading) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the server answers 200, and a null result is what routes the
                // callback to onRequestError.
                String result = null;
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(getVerifyUrl(context)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(new JSONObject().put("data", data).put("access_token", accessToken).toString().getBytes("UTF-8"));
                    out.close();
                    // Set before the status check, so a non-200 answer such as 500 is reported as
                    // "HTTP 500".
                    error = "HTTP " + conn.getResponseCode();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole stream as one token. An empty body makes next() throw, which
                        // the catch turns into the error.
                        result = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    }
                } catch (Exception e) {
                    // Any failure lands here, including a bad URL, a refused connection or a JSON
                    // error, and its toString becomes the message, for example
                    // "java.net.ConnectException: Connection refused".
                    error = e.toString();
                }
                // Copied into finals because the posted Runnable can capture only effectively
                // final locals. error is assigned on both the try and the catch path, so msg is
                // always defined.
                final String body = result;
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            callBack.onRequestSuccess(body);
                        } else {
                            callBack.onRequestError(msg);
                        }
                    }
                });
            }
        }).start();
    }
}
