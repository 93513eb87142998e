// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk); not the vendor's code.
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
}
