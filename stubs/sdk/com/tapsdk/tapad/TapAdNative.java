// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

/** Loads at once: an error before init or without a space id, else load then cached. */
public class TapAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        if (TapAdSdk.config == null) {
            listener.onError(-1, "TapAd 未初始化");
            return;
        }
        if (request.getSpaceId() <= 0) {
            listener.onError(-2, "广告位 id 无效");
            return;
        }
        TapRewardVideoAd ad = new TapRewardVideoAd();
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }
}
