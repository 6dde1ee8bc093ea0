/*
 * A row of buttons that works as a single-choice selector. setItems builds one button per string
 * and must run, with at least one item, before setOnItemClickListener or selectedTabAtPosition,
 * since both read the button list. A click repaints every button as unselected (white with
 * primary-colored text), records the clicked index, notifies the listener, then paints the clicked
 * button with a primary background and white text. The layout's primary-color background, showing
 * through the 1 dp padding and margins, outlines the buttons.
 */
package com.melbevio.akhbar360.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout implements View.OnClickListener {

    /**
     * Receives both the item's text and its index in the list given to setItems.
     */
    public interface OnItemClickListener {
        void onItemSelected(String item, int position);
    }

    /**
     * Parallel lists: buttons.get(i) shows items.get(i). selectedPosition starts at 0 and is
     * changed only by clicks and by setItems.
     */
    List<Button> buttons;
    List<String> items;
    int selectedPosition;
    OnItemClickListener onItemClickListener;

    public SegmentedControl(Context context) {
        super(context);
        setup();
    }

    public SegmentedControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SegmentedControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(21)
    public SegmentedControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void clearBackgroundColors() {
        for (Button button : buttons) {
            button.setBackgroundColor(Color.WHITE);
            button.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void setup() {
        setBackgroundResource(R.color.colorPrimary);
        // The context must be an Activity, or this cast throws; setItems makes the same cast. At
        // density 2.0 the padding is 2 pixels.
        int padding = (int) (1f * DisplayUtil.getDensity((Activity) getContext()));
        setPadding(padding, padding, padding, padding);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public int getSelectedItemPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onClick(View view) {
        clearBackgroundColors();
        // The listener runs before the clicked button is repainted, but selectedPosition is
        // already updated, so getSelectedItemPosition returns the new index inside the callback.
        selectedPosition = buttons.indexOf(view);
        if (onItemClickListener != null) {
            onItemClickListener.onItemSelected(items.get(selectedPosition), selectedPosition);
        }
        Button button = (Button) view;
        button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        button.setTextColor(Color.WHITE);
    }

    public void selectedTabAtPosition(int position) {
        try {
            // callOnClick goes through the same onClick path as a tap. An out-of-range position,
            // or a call made before setItems, throws; the exception is printed and nothing
            // changes.
            buttons.get(position).callOnClick();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces all earlier buttons. The given list is stored as is, and onClick reads item text
     * from it later.
     */
    public void setItems(List<String> items) {
        removeAllViews();
        this.buttons = new ArrayList<Button>();
        this.items = items;
        for (final String item : items) {
            Button button = new Button(getContext());
            button.setText(item);
            button.setOnClickListener(this);
            // setTextSize(float) uses scaled pixels, so the text is 12 sp. The height is 28 dp, so
            // at density 2.0 it is 56 pixels with 2-pixel side margins; each button has weight 1,
            // so the row's spare width is shared equally among them.
            button.setTextSize(12);
            button.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    (int) (28f * DisplayUtil.getDensity((Activity) getContext())), 1.0f);
            int margin = (int) (1f * DisplayUtil.getDensity((Activity) getContext()));
            layoutParam.setMargins(margin, 0, margin, 0);
            button.setLayoutParams(layoutParam);
            buttons.add(button);
            addView(button);
        }
        // All new buttons start unselected, and selectedPosition keeps its old value while it
        // still names a button; otherwise it goes back to the first.
        if (selectedPosition >= buttons.size()) selectedPosition = 0;
        clearBackgroundColors();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // Setting a listener also clicks the button at selectedPosition, so the new listener is
        // notified right away and that button is drawn as selected. With an empty item list the
        // get call throws here, and nothing catches it.
        onClick(buttons.get(selectedPosition));
    }

}
