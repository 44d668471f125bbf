/*
 * Support-library image view that can be registered as a fill type listener; otherwise it behaves
 * as a plain AppCompatImageView.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ColorPaletteActionImageView extends android.support.v7.widget.AppCompatImageView implements FillTypeListener {

    public ColorPaletteActionImageView(Context context) {
        super(context);
    }

    public ColorPaletteActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPaletteActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fill type changes are received but have no effect on the view.
     */
    @Override
    public void onFillTypeChange(int fillType) {

    }
}
