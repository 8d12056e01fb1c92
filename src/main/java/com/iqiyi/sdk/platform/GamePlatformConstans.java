/*
 * Static values shared across the SDK; each stays null until something assigns it.
 */
package com.iqiyi.sdk.platform;

public class GamePlatformConstans {
    public enum Country {
        China
    }

    public static Country defaultCountry;
    /** The loaded plugin's version name. */
    public static String SDKVERSION;
}
