/*
 * A TextView that takes its text size, in scaled pixels, from the user's newsfeed font size
 * setting and, in night mode, uses the night-mode header color. Both are applied when the view is
 * constructed and again after every setText call, so a size or color set earlier in XML or by a
 * caller is replaced whenever the text changes.
 */
package com.melbevio.akhbar360.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melbevio.akhbar360.util.ColorUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

public class SPTextViewPrimary extends TextView {

    public SPTextViewPrimary(Context context) {
        super(context);
        setup(context);
    }

    public SPTextViewPrimary(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SPTextViewPrimary(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public SPTextViewPrimary(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    /**
     * Reads the settings fresh on each call, so a changed font size or night-mode setting shows up
     * the next time setText runs. Outside night mode the color is left as it is.
     */
    private void setup(Context context) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsUtil.getNewsfeedFontSize(context));
        if (SettingsUtil.isNightMode(getContext()))
            setTextColor(ColorUtil.getNightModeFontHeaderColor(getContext()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Runs after super.setText so the text is in place first; any setTextSize or setTextColor
        // call made before this point is overwritten.
        setup(getContext());
    }
}
