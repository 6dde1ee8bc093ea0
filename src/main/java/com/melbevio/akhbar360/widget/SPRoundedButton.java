/*
 * Gives SPButton a pill look: both constructors call setup, which builds the background in code,
 * so a background from the layout is replaced.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.util.DisplayUtil;

/**
 * A button drawn as a colorPrimary pill with white text.
 */
public class SPRoundedButton extends SPButton {

    public SPRoundedButton(Context context) {
        super(context);
        setup();
    }

    public SPRoundedButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // The 16 is multiplied by DisplayUtil.getDensity before it is used as the corner radius.
        background.setCornerRadius(16 * DisplayUtil.getDensity(getContext()));
        setBackground(background);
        setTextColor(Color.WHITE);
        // Shows the label as written instead of the upper case many button styles apply.
        setAllCaps(false);
    }
}
