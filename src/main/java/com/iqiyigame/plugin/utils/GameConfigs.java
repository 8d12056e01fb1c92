/*
 * Static settings read by the download code; tests repoint SERVER_URL at a local server.
 */
package com.iqiyigame.plugin.utils;

public class GameConfigs {
    public static String GAMEID;
    public static String PLUGIN_FILE_NAME;
    /** The game server's address; the ad fetch and the plugin download both read it. */
    public static String SERVER_URL = "https://mobile.game.iqiyi.com";
}
