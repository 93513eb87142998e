// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

public class TapAdLocation {

    private final double longitude;
    private final double latitude;
    private final double accuracy;

    public TapAdLocation(double longitude, double latitude, double accuracy) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
    }
}
