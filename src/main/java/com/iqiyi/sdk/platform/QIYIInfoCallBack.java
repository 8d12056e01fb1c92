/*
 * Receives the user info JSON from the asynchronous info request.
 */
package com.iqiyi.sdk.platform;

import org.json.JSONObject;

public interface QIYIInfoCallBack {
    void onQIYIInfo(JSONObject info);
}
