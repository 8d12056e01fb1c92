/*
 * Looks up a drawable by name in the app's own package; the result is 0 when no such drawable
 * exists.
 */
package com.iqiyigame.plugin.utils;

import android.content.Context;

public class GameResourcesUtil {
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
