/*
 * Toggles the fragment's top view the same way as the recycler listener, but reads the plain
 * ListView's first visible position and acts at most once every 250 ms.
 */
package com.melbevio.akhbar360.fragment;

import android.view.View;

import java.util.Date;

class TopViewThrottledScrollListener implements View.OnScrollChangeListener {
    BaseFragment fragment;
    Date lastScrollTime;
    int topViewHeight;

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        try {
            if (topViewHeight == -1) {
                topViewHeight = fragment.getTopView().getLayoutParams().height;
            }
            // lastScrollTime is set only after a visibility change, so the 250 ms window counts
            // from the last toggle; after a toggle at 0 ms, events are ignored until 250 ms.
            if (lastScrollTime == null || new Date().getTime() - lastScrollTime.getTime() >= 250) {
                if (fragment.listView.getFirstVisiblePosition() > 0) {
                    if (fragment.getTopView().getVisibility() == View.INVISIBLE) return;
                    fragment.getTopView().setVisibility(View.INVISIBLE);
                } else {
                    if (fragment.getTopView().getVisibility() == View.VISIBLE) return;
                    fragment.getTopView().setVisibility(View.VISIBLE);
                }
                lastScrollTime = new Date();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
