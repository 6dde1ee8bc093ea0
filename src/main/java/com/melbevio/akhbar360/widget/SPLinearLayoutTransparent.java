/*
 * Sets a transparent background in each of the four LinearLayout constructors, after super, so it
 * replaces any background the layout attributes or style gave the view.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A LinearLayout with a transparent background, so the screen behind it shows through.
 */
public class SPLinearLayoutTransparent extends LinearLayout {

    public SPLinearLayoutTransparent(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public SPLinearLayoutTransparent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public SPLinearLayoutTransparent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so this one can be used
     * only there.
     */
    public SPLinearLayoutTransparent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
