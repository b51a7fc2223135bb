/*
 * Two stateless helpers: a network check that folds "no network" and "not connected" into -1, and
 * an MD5 digest written as 32 uppercase hex digits, which PayTest uses to check the WeChat pay
 * signature.
 */
package com.brarador.shop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonTools {
    /**
     * 当前网络类型，无网络时为 -1
     */
    public static int getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Otherwise returns ConnectivityManager's type constant for the active network.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /**
     * MD5，大写十六进制（微信支付签名）
     */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the 16 bytes as a positive number; %032X pads with
            // zeros, so a digest whose first byte is 0x00 still gives 32 digits rather than 30.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required JDK algorithm, so this case is wrapped as unchecked instead of
            // declared.
            throw new IllegalStateException(e);
        }
    }
}
