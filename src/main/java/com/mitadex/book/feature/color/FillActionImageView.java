/*
 * Floating action menu that is disabled while the fill type is 4 and enabled for any other type,
 * driven through FillTypeListener.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.mitadex.book.view.floatingactionbutton.FloatingActionMenu;

public class FillActionImageView extends FloatingActionMenu implements FillTypeListener {


    private static final String TAG = "FillActionImageView";

    public FillActionImageView(Context context) {
        super(context);
    }

    public FillActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the flag passed to setMenuEnabled changes here; visibility and alpha of the menu are
     * left untouched.
     */
    @Override public void onFillTypeChange(int type) {
        Log.d(TAG, "onFillTypeChange: ");
        // fill type 4 is the draw brush mode
        if (type == 4) {
            setMenuEnabled(false);
        } else {
            setMenuEnabled(true);
        }
    }
}
