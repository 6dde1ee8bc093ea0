/*
 * Adds one settable scroll listener to the platform ScrollView; onScrollChanged runs the
 * platform's handling first and then, when a listener is set, passes it this view and the new and
 * old offsets.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * A ScrollView that reports every scroll change to its listener.
 */
public class ScrollView extends android.widget.ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    /**
     * Only one listener is held; setting another replaces it and null stops the reports.
     */
    private OnScrollListener onScrollListener;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
