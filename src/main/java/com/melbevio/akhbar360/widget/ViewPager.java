/*
 * An RtlViewPager whose page order follows the RTL check in DisplayUtil, but only on API level 19
 * and up; on older versions isRtl always returns false, so pages run left to right.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.booking.rtlviewpager.RtlViewPager;
import com.melbevio.akhbar360.util.DisplayUtil;

public class ViewPager extends RtlViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isRtl() {
        return DisplayUtil.isRTL() && Build.VERSION.SDK_INT >= 19;
    }
}
