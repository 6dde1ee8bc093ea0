package com.melbevio.akhbar360.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Ad slots for the banner and native ads. No ad network is part of this build, so every slot stays
 * empty and takes no space.
 */
public class AdUtil {
    private static View getAdSlot(Context context) {
        FrameLayout slot = new FrameLayout(context);
        slot.setVisibility(View.GONE);
        return slot;
    }

    public static View getBannerAdView(Activity activity) {
        return getAdSlot(activity);
    }

    public static View getNativeAdCardView(Context context) {
        return getAdSlot(context);
    }

    public static View getNativeAdCompactView(Context context) {
        return getAdSlot(context);
    }
}
