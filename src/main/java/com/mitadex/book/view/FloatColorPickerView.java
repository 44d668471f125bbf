package com.mitadex.book.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mitadex.filler.ColorView;

/**
 * A ColorView whose setColor stores the new colour straight into the inherited color field and
 * schedules a redraw. It does not call super.setColor, so none of the parent's version of that
 * method runs.
 */
public class FloatColorPickerView extends ColorView {
    public FloatColorPickerView(Context context) {
        super(context);
    }

    public FloatColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setColor(int newColor) {
        color = newColor;
        invalidate();
    }

}
