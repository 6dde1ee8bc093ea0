/*
 * Wraps one rewarded video ad. loadRewardedVideo creates and requests a new ad unless a loaded one
 * is already held. showAd plays the held ad only when isReady confirms it, and otherwise logs a
 * warning. Calls must go load then show; a show that comes before the load finishes only logs.
 */
package com.melbevio.akhbar360.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;
import com.noqoush.adfalcon.android.sdk.video.reward.ADFRewardedVideoAd;
import com.noqoush.adfalcon.android.sdk.video.reward.ADFRewardedVideoAdListener;

public class AdFalconRewardedVideoAdHelper implements ADFRewardedVideoAdListener {
    public static final String SITE_ID = "Set your site id here";

    private ADFRewardedVideoAd mRewardedVideoAd;

    /**
     * Both checks are needed. The null check covers calls made before the first load, and the SDK
     * check covers an ad that exists but has not finished loading.
     */
    public boolean isReady() {
        return mRewardedVideoAd != null && mRewardedVideoAd.isReady();
    }

    public void loadRewardedVideo(Context context) {
        // An ad that is already loaded is kept. An ad that is still loading or failed to load is
        // dropped and replaced by a fresh request.
        if(isReady()) return;
        mRewardedVideoAd = new ADFRewardedVideoAd(context);
        // The listener is registered before requestAd so that load callbacks for this request
        // reach the helper.
        mRewardedVideoAd.setListener(this);
        mRewardedVideoAd.requestAd(SITE_ID, null);
    }

    public void showAd(Activity activity) {
        if(isReady()) mRewardedVideoAd.show(activity);
        else Log.w("AdFalconSDK", "No Ad available to be shown");
    }

    @Override
    public void onRewardedVideoAdLoaded(ADFRewardedVideoAd e) {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(ADFErrorCode e, String s) {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoEnded() {

    }

    @Override
    public void onRewarded(String s, int i) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToOpen(ADFErrorCode e, String s) {

    }
}
