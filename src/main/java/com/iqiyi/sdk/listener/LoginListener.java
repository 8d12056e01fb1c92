/*
 * Callback that hands back a sign-in result code and the user id.
 */
package com.iqiyi.sdk.listener;

/**
 * Hears the result of a sign-in from the plugin.
 */
public interface LoginListener {
    void loginResult(int result, String userId);
}
