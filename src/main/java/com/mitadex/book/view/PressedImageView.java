/*
 * An image view that dims itself to alpha 50 out of 255 while pressed or disabled. It returns to
 * full opacity when released or enabled, since both states set the same alpha.
 */
package com.mitadex.book.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PressedImageView extends AppCompatImageView {

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        if(pressed){
            // ImageView.setAlpha(int) takes 0 to 255, so 50 is about 20% opacity.
            setAlpha(50);
        } else {
            setAlpha(255);
        }
        super.setPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {

        if(!enabled){
            setAlpha(50);
        } else {
            setAlpha(255);
        }
        super.setEnabled(enabled);
    }
}
