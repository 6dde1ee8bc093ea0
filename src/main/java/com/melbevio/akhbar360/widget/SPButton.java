package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

/**
 * Adds nothing to Button; the constructors only pass through, so layouts can name this class.
 */
public class SPButton extends Button {

    public SPButton(Context context) {
        super(context);
    }

    public SPButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SPButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
