// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk); not the vendor's code.
package com.reyun.tracking.sdk;

import android.app.Application;

import java.util.UUID;

/** Tracking runs from initWithKeyAndChannelId to exitSdk; the device id is "" outside that. */
public class Tracking {

    private static volatile String deviceId = "";

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        deviceId = UUID.randomUUID().toString();
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void exitSdk() {
        deviceId = "";
    }
}
