/*
 * Acts as the game's entry point to an SDK that arrives as a separately downloaded plugin APK.
 * initPlatform records the game id and registers a notify callback that exits the app. On Android
 * 6.0 and later it first requires runtime permissions, then starts the push-ads service and the
 * inherited download flow. loadPlugin takes the plugin file, copies its native libraries, loads it
 * through iFlex, creates its controller class by reflection and stores it in the static api field.
 * Every later call forwards to that api object and falls back to 9, null or no action until
 * loading has succeeded.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyigame.BasePlatform;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.iqiyigame.plugin.utils.GameLog;
import com.iqiyigame.plugin.utils.GamePluginDownload;
import com.iqiyigame.plugin.utils.GameSoLibManager;
import com.iqiyigame.plugin.utils.KPILog;
import com.iqiyigame.plugin.utils.NotificationManager;
import com.iqiyigame.plugin.utils.PingBackController;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlatform extends BasePlatform {
    /**
     * Package name under which iFlex knows the plugin; it is used to look up the plugin's version
     * and class loader, and initPlatform also stores it as the plugin file name in GameConfigs.
     */
    private static final String PLUGIN_PACKAGE_NAME = "com.ppsgame.sdk";
    private static final String PLUGIN_CLASS_NAME = "com.ppsgame.sdk.controller.OpenController";
    private static final String PLUGIN_SERVICE_CLASS_NAME = "com.ppsgame.sdk.service.SDKService";
    /**
     * Set only when loadPlugin succeeds; while it is null every forwarding method below returns 9,
     * null or does nothing. Being static, it is shared by every caller of the singleton.
     */
    private static GamePlatformSDKApi api;
    private static GamePlatform ppsPlatform = null;
    protected static String type = "-1";
    protected static String level = "-1";
    private Activity mGameActivity;

    public static GamePlatform getInstance() {
        if (ppsPlatform == null) {
            ppsPlatform = new GamePlatform();
        }
        return ppsPlatform;
    }

    private GamePlatform() {
        // Creating the singleton also sets the default country, so that value is in place from the
        // first getInstance call.
        GamePlatformConstans.defaultCountry = GamePlatformConstans.Country.China;
    }

    @Override
    protected boolean loadPlugin(Activity activity, String gameid, File plugin) {
        // Starts a KPI timing whose label is ended with the same string just before the successful
        // return.
        KPILog.beginLog("\u63d2\u4ef6\u52a0\u8f7d\u65f6\u957f");

        // Runs before iFlex loads the plugin, placing the plugin's native libraries in the
        // app-private "lib" directory.
        GameSoLibManager.getSoLoader().copyPluginSoLib(activity, plugin.getAbsolutePath(),
                activity.getDir("lib",Context.MODE_PRIVATE).getAbsolutePath());

        // The result is only logged; loading goes on even if setting the plugin directory fails.
        boolean isSuccess = iFlex.setPluginApkDir(GamePluginDownload.getPluginPath());
        Log.d("GamePlatform", "loadPlugin: setPluginApkDir success: " + isSuccess);

        // These settings must come before iFlex.loadPlugin: the plugin follows the host activity's
        // orientation and is not extracted from the app's assets.
        iFlex.setUseHostOrientation(true);
        iFlex.setAutoExtractPluginFromAssets(false);
        iFlex.setOrientation(activity);

        iFlex.loadPlugin();

        try {
            // The SDK version is read from the loaded plugin, so it reflects the downloaded APK
            // rather than the host.
            GamePlatformConstans.SDKVERSION = iFlex.getPluginVersionName(PLUGIN_PACKAGE_NAME);

            //初始化PingBack
            PingBackController.getInstance().beginInitPB(activity);

            // The controller class lives in the plugin APK, so it must be loaded through the
            // plugin's class loader; the new instance is cast to GamePlatformSDKApi, which that
            // class has to implement.
            ClassLoader classLoader = iFlex.getPluginClassLoader(PLUGIN_PACKAGE_NAME);
            Class<?> cls = classLoader.loadClass(PLUGIN_CLASS_NAME);
            api = (GamePlatformSDKApi) cls.newInstance();
            api.setMVersion("6.5.0");
            // The plugin is initialized with a null listener; the listener given to initPlatform
            // is kept in GamePlatform.listener instead.
            api.initPlatform(activity, gameid, null);
            KPILog.endLog("\u63d2\u4ef6\u52a0\u8f7d\u65f6\u957f");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 初始化Platform
     * @param activity
     * @param gameid
     * @param listener
     * @return
     */
    public int initPlatform(final Activity activity, String gameid, GamePlatformInitListener listener) {
        GameLog.log_i("SDK VERSION : 6.5.0");
        // Stored statically, so a second initPlatform call replaces the earlier listener.
        GamePlatform.listener = listener;
        GameConfigs.GAMEID = gameid;
        NotificationManager.getInstance().addNotify(new NotificationManager.Notify() {
            @Override
            public void callOn() {
                NotificationManager.getInstance().removeNotify();
                activity.finish();
                System.exit(0);
            }

            @Override
            public void callOff() {

            }
        });
        GameConfigs.PLUGIN_FILE_NAME = PLUGIN_PACKAGE_NAME;

        // On API 23 and later the download starts here only if PermissionCheckActivity reports the
        // permissions as granted; otherwise the permission activity is started and this call
        // starts no download.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(PermissionCheckActivity.checkPermission(activity)){
                handleDownload(activity, gameid);
            }else{
                startPermissionsActivity(activity);
            }
        }else{
            handleDownload(activity, gameid);
        }
        // Returns 10 on every path, whether the download started or permissions were requested.
        return 10;
    }

    @Override
    protected void handleDownload(Activity activity, String gameid) {
        // The push-ads service reads the id from the game_id extra; it is started before the base
        // class download logic runs.
        Intent intent = new Intent(activity,GamePushAdsService.class);
        intent.putExtra("game_id", gameid);
        activity.startService(intent);
        super.handleDownload(activity, gameid);
    }

    /**
     * 游戏角色创建
     * @param activity
     * @return
     */
    public int createRole(Context activity) {
        if (api != null) {
            // Role creation, entering the game and payment all pass this same fixed server id to
            // the plugin.
            String serverId = "ppsmobile_s1";
            return api.createRole(activity, serverId);
        }
        // 9 is what every int-returning method here gives back while the plugin api is not loaded.
        return 9;
    }

    /**
     * 进入游戏
     * @param activity
     * @return
     */
    public int enterGame(Context activity) {
        if (api != null) {
            String serverId = "ppsmobile_s1";
            return api.enterGame(activity, serverId);
        }
        return 9;
    }

    /**
     * 登录
     * @param activity
     * @return
     */
    public int iqiyiUserLogin(Activity activity) {
        if (api != null) {
            return api.ppsLogin(activity);
        }
        return 9;
    }


    /**
     * 注销
     *
     * @return
     */
    public int iqiyiUserLogout(Activity activity) {
        if (api != null) {
            return api.ppsLogout(activity);
        }
        return 9;
    }

    /**
     * 支付
     * @param activity
     * @param amount
     * @param productName
     * @param exter
     * @return
     */
    public int iqiyiPayment(Activity activity, int amount, String productName, String exter) {
        if (api != null) {
            String serverId = "ppsmobile_s1";
            return api.ppsPayment(activity, amount, productName, serverId, exter);
        }
        return 9;
    }


    /**
     * 切换账号
     *
     * @return
     */
    public int iqiyiChangeAccount(Activity activity) {
        if (api != null) {
            return api.ppsChangeAccount(activity);
        }
        return 9;
    }


    /**
     * 初始化浮动工具条
     * @param activity
     */
    public void initSliderBar(Activity activity) {
        if (api != null) {
            api.initSliderBar(activity);
        }
    }

    /**
     * 添加用户登陆监听
     * @param listener
     */
    public void addLoginListener(LoginListener listener) {
        if (api != null) {
            api.addLoginListener(listener);
        }
    }

    /**
     * 添加支付监听
     * @param listener
     */
    public void addPaymentListener(PayListener listener) {
        if (api != null) {
            api.addPaymentListener(listener);
        }
    }

    /**
     * 获取用户信息
     * @return
     * @throws JSONException
     */
    public JSONObject getQIYIInfo() throws JSONException {
        if (api != null) {
            // Returns null, not an empty object, before the plugin is loaded.
            return api.getQIYIInfo();
        }
        return null;
    }


    public void back2Game(Activity activity) {
        if (api != null) {
            api.back2Game(activity);
        }
    }

    /**
     * Without a loaded plugin the callback is never invoked.
     */
    public void getQIYIInfoAsync(Activity activity, QIYIInfoCallBack callBack) {
        if (api != null) {
            api.getQIYIInfoAsync(activity, callBack);
        }
    }


    public void tryPlayEnd(Activity activity) {
        if (api != null) {
            api.tryPlayEnd(activity);
        }
    }

    public void vipInPay(Activity activity) {
        if (api != null) {
            api.vipInPay(activity);
        }
    }
}
