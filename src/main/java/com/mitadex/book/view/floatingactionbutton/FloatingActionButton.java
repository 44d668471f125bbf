/*
 * Draws a white circle behind the button's image and fits the image inside it; both constructors
 * end in the same setup, so a button built in code looks like one inflated from XML.
 */
package com.mitadex.book.view.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Round image button: an item of a FloatingActionMenu, or its menu button.
 */
public class FloatingActionButton extends AppCompatImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * CENTER_INSIDE shrinks a large icon to fit the circle but leaves a small one at its own size.
     */
    private void init() {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);
        setBackground(circle);
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
