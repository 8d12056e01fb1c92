/*
 * Stand-in for the SDK plugin's controller (not this project's code): a plain guest sign-in,
 * billing that always answers unpaid, and SDK screens that only log what was asked.
 * Each int call answers 1 when done and 0 when refused.
 */
package com.ppsgame.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformSDKApi;
import com.iqiyi.sdk.platform.QIYIInfoCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OpenController implements GamePlatformSDKApi {
    private static final String TAG = "OpenController";
    private String version;
    private String gameId;
    private String userId;
    private LoginListener loginListener;
    private PayListener payListener;

    public int initPlatform(Activity activity, String gameId, GamePlatformInitListener listener) {
        this.gameId = gameId;
        Log.i(TAG, "initPlatform " + gameId + " version " + version);
        return 1;
    }

    public int createRole(Context activity, String serverID) {
        Log.i(TAG, "createRole " + serverID);
        return isLogin() ? 1 : 0;
    }

    public int enterGame(Context activity, String serverID) {
        Log.i(TAG, "enterGame " + serverID);
        return isLogin() ? 1 : 0;
    }

    public int ppsLogin(Activity activity) {
        userId = UUID.randomUUID().toString();
        if (loginListener != null) {
            loginListener.loginResult(1, userId);
        }
        return 1;
    }

    public int ppsLogout(Activity activity) {
        userId = null;
        return 1;
    }

    public int ppsAccountCenter(Activity activity) {
        Log.i(TAG, "ppsAccountCenter " + activity.getLocalClassName());
        return isLogin() ? 1 : 0;
    }

    public int ppsPayment(Activity activity, String productName, String serverId, String exter) {
        return ppsPayment(activity, 0, productName, serverId, exter);
    }

    public int ppsPayment(Activity activity, int amount, String productName, String serverId, String exter) {
        Log.i(TAG, "ppsPayment " + amount + " " + productName + " " + serverId + " " + exter);
        if (payListener != null) {
            payListener.paymentResult(0, amount, productName);
        }
        return 0;
    }

    public int ppsChangeAccount(Activity activity) {
        ppsLogout(activity);
        return ppsLogin(activity);
    }

    public boolean isLogin() {
        return userId != null;
    }

    public void initSliderBar(Activity activity) {
        Log.i(TAG, "initSliderBar " + activity.getLocalClassName());
    }

    public void addLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void addPaymentListener(PayListener listener) {
        payListener = listener;
    }

    public JSONObject getQIYIInfo() {
        if (!isLogin()) {
            return null;
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("uid", userId);
        info.put("game_id", gameId);
        return new JSONObject(info);
    }

    public void initQQLogin(String openid, String access_token) {
        userId = openid;
    }

    public void tryPlayEnd(Activity activity) {
        Log.i(TAG, "tryPlayEnd " + activity.getLocalClassName());
    }

    public void vipInPay(Activity activity) {
        Log.i(TAG, "vipInPay " + activity.getLocalClassName());
    }

    public void setMVersion(String version) {
        this.version = version;
    }

    public void back2Game(Activity activity) {
        Log.i(TAG, "back2Game " + activity.getLocalClassName());
    }

    public void getQIYIInfoAsync(Activity activity, QIYIInfoCallBack callBack) {
        callBack.onQIYIInfo(getQIYIInfo());
    }
}
