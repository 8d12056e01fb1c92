/*
 * Runs plugin start-up in a fixed order. startPermissionsActivity stores the game activity and
 * asks for storage access. onPermissionsResult then either reports false or starts handleDownload
 * with that stored activity, and the download and load outcome decides what the shared listener
 * hears.
 */
package com.iqiyigame;

import android.app.Activity;
import android.content.Intent;

import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.iqiyigame.plugin.utils.GamePluginDownload;

import java.io.File;

/**
 * Downloads the SDK plugin and hands it to loadPlugin; the init listener hears whether it loaded.
 */
public abstract class BasePlatform {
    /**
     * Static, so the last listener set serves every instance; while it is null, results are
     * dropped.
     */
    protected static GamePlatformInitListener listener;
    private static Activity gameActivity;

    protected abstract boolean loadPlugin(Activity activity, String gameid, File plugin);

    /**
     * Downloads the plugin off the main thread, then loads it on the main thread.
     */
    protected void handleDownload(final Activity activity, final String gameid) {
        new Thread() {
            @Override
            public void run() {
                final File plugin = GamePluginDownload.download(GameConfigs.PLUGIN_FILE_NAME);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download (null) skips loadPlugin and reports false; only this
                        // step runs on the UI thread, because the network fetch must stay off the
                        // main thread.
                        boolean success = plugin != null && loadPlugin(activity, gameid, plugin);
                        if (listener != null) {
                            listener.onInit(success);
                        }
                    }
                });
            }
        }.start();
    }

    protected void startPermissionsActivity(Activity activity) {
        gameActivity = activity;
        activity.startActivity(new Intent(activity, PermissionCheckActivity.class));
    }

    /**
     * Called by PermissionCheckActivity with the user's answer.
     */
    public void onPermissionsResult(boolean granted) {
        if (granted) {
            // Reads GameConfigs.GAMEID rather than an argument, so it must be set before the
            // permission answer arrives.
            handleDownload(gameActivity, GameConfigs.GAMEID);
        } else if (listener != null) {
            listener.onInit(false);
        }
    }
}
