/*
 * An androidx Toolbar subclass that adds no behavior of its own. Each of its three constructors
 * passes its arguments unchanged to the matching Toolbar constructor, so it acts exactly like the
 * plain Toolbar.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class SPToolbar extends Toolbar {

    public SPToolbar(Context context) {
        super(context);
    }

    public SPToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SPToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
