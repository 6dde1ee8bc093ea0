package com.melbevio.akhbar360.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melbevio.akhbar360.util.AdUtil;

import java.util.ArrayList;

/**
 * Base for list adapters that place native ad slots between their rows. Slots come from AdUtil and
 * are kept until destroyAds.
 */
public abstract class BaseMelbeVioAdapter extends BaseAdapter {
    private final ArrayList<View> preparedAds = new ArrayList<>();
    private final ArrayList<View> shownAds = new ArrayList<>();

    /**
     * Prepares one ad slot ahead of the first ad row.
     */
    public void prepareNativeAds(Context context) {
        preparedAds.add(AdUtil.getNativeAdCompactView(context));
    }

    /**
     * Reuses the recycled view when there is one, else a prepared slot, else a new one.
     */
    public View getViewAd(Context context, View convertView) {
        if (convertView != null) return convertView;
        View adView = preparedAds.isEmpty() ? AdUtil.getNativeAdCompactView(context) : preparedAds.remove(0);
        shownAds.add(adView);
        return adView;
    }

    /**
     * Drops every slot and detaches the shown ones from their lists.
     */
    public void destroyAds(Context context) {
        for (View adView : shownAds) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
        shownAds.clear();
        preparedAds.clear();
    }
}
