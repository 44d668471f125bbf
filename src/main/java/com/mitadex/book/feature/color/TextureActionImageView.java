/*
 * Image view that, while the fill type is 4, stops taking clicks and dims to 30% alpha, and
 * restores clicks and full opacity for any other type.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TextureActionImageView extends AppCompatImageView implements FillTypeListener {

    private static final String TAG = "TextureActionImageView";

    public TextureActionImageView(Context context) {
        super(context);
    }

    public TextureActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clickability and alpha are both set on every call, so they always change together and
     * repeating the same type is harmless.
     */
    @Override public void onFillTypeChange(int type) {
        // fill type 4 is the draw brush mode
        if (type == 4) {
            setClickable(false);
            setAlpha(0.3f);
        } else {
            setClickable(true);
            setAlpha(1.0f);
        }
    }
}
