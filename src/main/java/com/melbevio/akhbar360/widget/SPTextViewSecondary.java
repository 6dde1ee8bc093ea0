/*
 * A TextView for secondary text that takes its size, in scaled pixels, from the newsfeed font size
 * setting and, in night mode, uses the night-mode body color. Unlike the primary variant, it
 * applies these only once, in the constructor.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melbevio.akhbar360.util.ColorUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

public class SPTextViewSecondary extends TextView {

    public SPTextViewSecondary(Context context) {
        super(context);
        setup(context);
    }

    public SPTextViewSecondary(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SPTextViewSecondary(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public SPTextViewSecondary(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        // Always one sp smaller than the primary text; for example, a setting of 16 gives 15 sp.
        // The setting's value is used as given, with nothing to keep the result above zero.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsUtil.getNewsfeedFontSize(context) - 1);
        if (SettingsUtil.isNightMode(getContext()))
            setTextColor(ColorUtil.getNightModeFontBodyColor(getContext()));
    }

}
