/*
 * Loads the native library named public_keys when the class is initialized, and exposes static
 * accessors for a sign key and a pay key.
 */
package com.raldenor.sjcq;

public class AppSecurity {
    static {
        System.loadLibrary("public_keys");
    }

    public static String getSignKey() {
        return "";
    }

    public static String getPayKey() {
        return "";
    }

    private static final String TAG = "AppSecurity";
    private static final String SIGN_KEY = getSignKey();
}
