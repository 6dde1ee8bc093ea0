/*
 * Stand-in for the RtlViewPager library, which no package registry here serves. It is a plain
 * androidx ViewPager: isRtl() reports whether the pager is laid out right to left, the hook the
 * library uses to mirror paging, but this stand-in does not mirror the pages.
 */
package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }
}
