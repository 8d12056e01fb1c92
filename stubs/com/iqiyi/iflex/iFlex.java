/*
 * Stand-in for the iFlex plugin framework (not this project's code): finds the plugin files
 * (<package>.apk) in the plugin folder, reads a plugin's version name from its "version" entry and
 * hands out a class loader over the file whose parent is the host's.
 */
package com.iqiyi.iflex;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class iFlex {
    private static File pluginDir;
    private static final Map<String, File> plugins = new HashMap<String, File>();

    public static boolean setPluginApkDir(String dir) {
        pluginDir = new File(dir);
        return pluginDir.isDirectory();
    }

    public static void setUseHostOrientation(boolean useHostOrientation) {
    }

    public static void setAutoExtractPluginFromAssets(boolean autoExtract) {
    }

    public static void setOrientation(Activity activity) {
    }

    public static void loadPlugin() {
        plugins.clear();
        File[] files = pluginDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.endsWith(".apk")) {
                plugins.put(name.substring(0, name.length() - 4), files[i]);
            }
        }
    }

    public static String getPluginVersionName(String packageName) {
        try {
            ZipFile zip = new ZipFile(plugins.get(packageName));
            try {
                ZipEntry entry = zip.getEntry("version");
                if (entry == null) {
                    return null;
                }
                InputStream in = zip.getInputStream(entry);
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static ClassLoader getPluginClassLoader(String packageName) {
        try {
            URL url = plugins.get(packageName).toURI().toURL();
            return new URLClassLoader(new URL[]{url}, iFlex.class.getClassLoader());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
