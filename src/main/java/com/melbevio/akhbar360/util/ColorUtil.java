package com.melbevio.akhbar360.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.melbevio.akhbar360.R;

public class ColorUtil {
    public static int getBarColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorBar);
    }

    public static int getNightModeDividerColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorNightModeDivider);
    }

    public static int getNightModeFontHeaderColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorNightModeFontHeader);
    }

    public static int getNightModeFontBodyColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorNightModeFontBody);
    }

    public static int getNightModeFontColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorNightModeFont);
    }
}
