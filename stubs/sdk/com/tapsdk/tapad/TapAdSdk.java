// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdSdk {

    static TapAdConfig config;

    public static void init(Context context, TapAdConfig adConfig) {
        config = adConfig;
    }
}
