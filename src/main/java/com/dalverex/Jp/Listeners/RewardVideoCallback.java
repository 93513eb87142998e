/*
 * Events for a rewarded video ad, one method per outcome.
 */
package com.dalverex.Jp.Listeners;

/**
 * 激励广告回调
 */
public interface RewardVideoCallback {
    void RewardArrived();

    void adClose();

    void VideoError();

    void SkippedVideo();
}
