/*
 * Image view that removes itself from layout while the fill type is 4 and is visible for every
 * other type, driven through FillTypeListener.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FastFillActionImageView extends AppCompatImageView implements FillTypeListener {

    private static final String TAG = "FastFillActionImageView";

    public FastFillActionImageView(Context context) {
        super(context);
    }

    public FastFillActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastFillActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * GONE rather than INVISIBLE, so neighbouring views in the parent can take the freed space
     * while type 4 is active.
     */
    @Override public void onFillTypeChange(int type) {
        // fill type 4 is the draw brush mode
        if (type == 4) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
