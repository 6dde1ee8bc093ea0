/*
 * Stand-in for the AdFalcon ad SDK, which no package registry here serves: the rewarded video
 * ad's listener.
 */
package com.noqoush.adfalcon.android.sdk.video.reward;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public interface ADFRewardedVideoAdListener {
    void onRewardedVideoAdLoaded(ADFRewardedVideoAd ad);

    void onRewardedVideoAdFailedToLoad(ADFErrorCode code, String message);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewardedVideoEnded();

    void onRewarded(String type, int amount);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToOpen(ADFErrorCode code, String message);
}
