/*
 * Callback told once per init attempt whether the plugin loaded.
 */
package com.iqiyi.sdk.platform;

/**
 * Hears whether the SDK plugin loaded.
 */
public interface GamePlatformInitListener {
    void onInit(boolean success);
}
