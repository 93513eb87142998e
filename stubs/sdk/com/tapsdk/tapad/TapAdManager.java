// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdManager {

    private static final TapAdManager manager = new TapAdManager();

    public static TapAdManager get() {
        return manager;
    }

    public TapAdNative createAdNative(Context context) {
        return new TapAdNative();
    }
}
