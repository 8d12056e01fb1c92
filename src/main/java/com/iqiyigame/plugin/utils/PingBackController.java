/*
 * One shared instance that stores the application context and game id for later pingbacks.
 */
package com.iqiyigame.plugin.utils;

import android.app.Activity;
import android.content.Context;

public class PingBackController {
    private static final PingBackController instance = new PingBackController();
    private Context context;
    private String gameId;

    public static PingBackController getInstance() {
        return instance;
    }

    /**
     * Keeps what later pingbacks need: the application context and the game id.
     */
    public void beginInitPB(Activity activity) {
        // Keeps the application context, not the activity, so the stored reference does not
        // outlive the activity; GAMEID is copied as it stands at this call.
        context = activity.getApplicationContext();
        gameId = GameConfigs.GAMEID;
    }
}
