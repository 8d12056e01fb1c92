/*
 * Callback that carries a payment's result code, amount and product name.
 */
package com.iqiyi.sdk.listener;

/**
 * Hears the result of a payment from the plugin.
 */
public interface PayListener {
    void paymentResult(int result, int amount, String productName);
}
