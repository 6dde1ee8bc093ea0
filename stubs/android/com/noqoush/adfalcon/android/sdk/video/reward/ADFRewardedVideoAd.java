/*
 * Stand-in for the AdFalcon ad SDK, which no package registry here serves. No ad network is
 * reached: every request reports a failed load, so an ad is never ready and never shown.
 */
package com.noqoush.adfalcon.android.sdk.video.reward;

import android.app.Activity;
import android.content.Context;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

import java.util.Map;

public class ADFRewardedVideoAd {
    private ADFRewardedVideoAdListener listener;

    public ADFRewardedVideoAd(Context context) {
    }

    public void setListener(ADFRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void requestAd(String siteId, Map<String, String> parameters) {
        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(ADFErrorCode.NO_AVAILABLE_ADS, "No ad network in this build");
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.onRewardedVideoAdFailedToOpen(ADFErrorCode.AD_NOT_READY, "No ad loaded");
        }
    }
}
