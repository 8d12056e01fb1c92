/*
 * Fetches the plugin file from the game server into a folder on external storage. It returns the
 * file or null, so callers only need a null test.
 */
package com.iqiyigame.plugin.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GamePluginDownload {
    /**
     * The plugin folder on external storage, so the storage permission comes first.
     */
    public static String getPluginPath() {
        return new File(Environment.getExternalStorageDirectory(), "iqiyigame/plugin").getAbsolutePath();
    }

    /**
     * Downloads the plugin named fileName from the server into the plugin folder; null on failure.
     */
    public static File download(String fileName) {
        // E.g. fileName com.ppsgame.sdk gives com.ppsgame.sdk.apk, requested at SERVER_URL +
        // /plugin/com.ppsgame.sdk.apk.
        File file = new File(getPluginPath(), fileName + ".apk");
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(GameConfigs.SERVER_URL + "/plugin/" + file.getName()));
            // Any status but 200 returns null before any file is created.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                GameLog.log_d("plugin download failed: " + response.getStatusLine());
                return null;
            }
            // The folder may not exist yet; opening the stream would otherwise fail with an
            // IOException, and download would return null.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                response.getEntity().writeTo(out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            GameLog.log_d("plugin download failed: " + e);
            return null;
        }
    }
}
