/*
 * Hides the fragment's top view with INVISIBLE, which keeps its space, once the recycler list's
 * first visible item is past 0, and shows it again at the top. The fragment field must be set
 * before scrolling, and the recycler needs a LinearLayoutManager.
 */
package com.melbevio.akhbar360.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

class TopViewScrollListener implements View.OnScrollChangeListener {
    BaseFragment fragment;

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        try {
            if (((LinearLayoutManager) fragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0) {
                // Returning early skips setVisibility calls that would change nothing.
                if (fragment.getTopView().getVisibility() == View.INVISIBLE) return;
                fragment.getTopView().setVisibility(View.INVISIBLE);
            } else {
                if (fragment.getTopView().getVisibility() == View.VISIBLE) return;
                fragment.getTopView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
