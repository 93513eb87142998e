// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

public interface TapAdCustomController {
    boolean isCanUsePhoneState();

    String getDevImei();

    boolean isCanUseLocation();

    TapAdLocation getTapAdLocation();

    boolean isCanUseWifiState();

    boolean isCanUseWriteExternal();

    boolean isCanUseAndroidId();

    String getDevOaid();

    boolean alist();

    CustomUser provideCustomUser();
}
