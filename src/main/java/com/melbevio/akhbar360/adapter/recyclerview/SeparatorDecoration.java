/*
 * Draws a horizontal line under each item of a RecyclerView. getItemOffsets reserves space below
 * an item equal to the stroke width, and onDraw draws the line into that space. The color is
 * picked once at construction from the night-mode setting, and the width is converted from dp to
 * pixels.
 */
package com.melbevio.akhbar360.adapter.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevio.akhbar360.util.ColorUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    public SeparatorDecoration(Context context, @ColorInt int color, float width) {

        // Night mode uses its own divider color
        mPaint.setColor(SettingsUtil.isNightMode(context)
                ? ColorUtil.getNightModeDividerColor(context)
                : color);
        // The width arrives in dp; for example width 1 on a screen with density 2 gives a 2 px
        // stroke and thus a 2 px gap.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Only items whose adapter position is below the state's item count get space reserved.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {

            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());

        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // The line is centered in the gap: a 2 px stroke gives offset 1, so its center sits 1 px
        // below the item and fills the 2 px gap.
        int offset = (int) (mPaint.getStrokeWidth() / 2);

        for (int i = 0; i < parent.getChildCount(); i++) {

            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) view.getLayoutParams();

            int position = params.getViewAdapterPosition();

            if (position < state.getItemCount()) {

                // The line spans the child from its left edge to its right edge.
                c.drawLine(view.getLeft(),
                        view.getBottom() + offset,
                        view.getRight(),
                        view.getBottom() + offset, mPaint);
            }
        }
    }
}
