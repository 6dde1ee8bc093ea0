/*
 * A TextView for tertiary text that changes only its color, and only in night mode. Its size and
 * its color outside night mode come from XML or the theme.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melbevio.akhbar360.util.ColorUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

public class SPTextViewTertiary extends TextView {

    public SPTextViewTertiary(Context context) {
        super(context);
        setup(context);
    }

    public SPTextViewTertiary(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SPTextViewTertiary(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public SPTextViewTertiary(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        // The check runs once, at construction, so switching night mode later does not recolor
        // views that already exist.
        if (SettingsUtil.isNightMode(getContext()))
            setTextColor(ColorUtil.getNightModeFontColor(getContext()));
    }

}
