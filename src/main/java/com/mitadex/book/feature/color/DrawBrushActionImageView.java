/*
 * Image view that is fully opaque only while the fill type is 4 and dims to 30% alpha for every
 * other type, driven through FillTypeListener.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DrawBrushActionImageView extends AppCompatImageView implements FillTypeListener {

    private static final String TAG = "DrawBrushActionImageView";

    public DrawBrushActionImageView(Context context) {
        super(context);
    }

    public DrawBrushActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawBrushActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only appearance changes here; clickability is left alone in both branches, unlike
     * TextureActionImageView.
     */
    @Override public void onFillTypeChange(int type) {
        // fill type 4 is the draw brush mode
        if (type == 4) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.3f);
        }
    }
}
