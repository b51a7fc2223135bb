/*
 * Holds the signed-in user's perm id and key as process-wide static strings that start empty; each
 * setter overwrites its value and any code can read it through the getter.
 */
package com.brarador.shop.config;

/**
 * 当前登录用户的 perm_id 和 perm_key
 */
public class Constants {
    private static String permId = "";
    private static String permKey = "";

    public static String getPermId() {
        return permId;
    }

    public static void setPermId(String permId) {
        Constants.permId = permId;
    }

    public static String getPermKey() {
        return permKey;
    }

    public static void setPermKey(String permKey) {
        Constants.permKey = permKey;
    }
}
