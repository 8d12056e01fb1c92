/*
 * Extracts the native libraries for the device's primary ABI from a plugin archive into a folder,
 * through one shared instance.
 */
package com.iqiyigame.plugin.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GameSoLibManager {
    private static final GameSoLibManager soLoader = new GameSoLibManager();

    public static GameSoLibManager getSoLoader() {
        return soLoader;
    }

    /**
     * Copies the plugin's lib/&lt;abi&gt;/*.so for this device's ABI into libDir.
     */
    public void copyPluginSoLib(Context context, String pluginPath, String libDir) {
        // E.g. primary ABI arm64-v8a gives the prefix lib/arm64-v8a/, so libraries for every other
        // ABI are skipped.
        String prefix = "lib/" + Build.SUPPORTED_ABIS[0] + "/";
        try {
            ZipFile zip = new ZipFile(pluginPath);
            try {
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.getName().startsWith(prefix) && entry.getName().endsWith(".so")) {
                        // Only the last path segment is kept, so lib/x86/libgame.so lands as
                        // libDir/libgame.so, overwriting any file of that name.
                        copy(zip.getInputStream(entry), new File(libDir, new File(entry.getName()).getName()));
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // A failure such as a missing libDir stops the copy at that entry and is only logged;
            // the caller gets no result.
            GameLog.log_d("copyPluginSoLib failed: " + e);
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; both streams are closed even on error.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
