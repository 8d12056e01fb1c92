/*
 * Defines the contract that the reflectively loaded plugin controller implements and that
 * GamePlatform calls through. It covers initialization, role creation and game entry, login and
 * logout, payment, account switching, listener registration and user information, mostly taking
 * the current Activity or Context.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;

import org.json.JSONObject;

public interface GamePlatformSDKApi {
    public int initPlatform(Activity activity, String gameId,
                            GamePlatformInitListener listener);

    /**
     * GamePlatform always passes the same fixed server id here and to enterGame.
     */
    public int createRole(Context activity, String serverID);

    public int enterGame(Context activity, String serverID);

    public int ppsLogin(Activity activity);

    public int ppsLogout(Activity activity);

    public int ppsAccountCenter(Activity activity);

    /**
     * Two payment overloads exist; GamePlatform calls only the one that takes an amount.
     */
    public int ppsPayment(Activity activity, String productName, String serverId, String exter);

    public int ppsPayment(Activity activity, int amount, String productName, String serverId, String exter);

    public int ppsChangeAccount(Activity activity);

    public boolean isLogin();

    public void initSliderBar(Activity activity);

    public void addLoginListener(LoginListener listener);

    public void addPaymentListener(PayListener listener);

    public JSONObject getQIYIInfo();

    public void initQQLogin(String openid, String access_token);

    public void tryPlayEnd(Activity activity);

    public void vipInPay(Activity activity);

    /**
     * GamePlatform calls this before initPlatform with the host SDK version string.
     */
    public void setMVersion(String version);

    /**
     * 返回游戏继续游戏
     * @param activity
     */
    public void back2Game(Activity activity);

    /**
     * 获取用户信息
     * @param activity
     * @param callBack
     */
    public void getQIYIInfoAsync(Activity activity, QIYIInfoCallBack callBack);
}
