/*
 * Palette row layout that records which of its ColorView swatches the user touched. On attach it
 * walks its whole view tree and keeps the swatches in depth-first child order, so index i is the
 * i-th swatch found. Touch handling calls resetClickedIndex and selectColorAt, and the click
 * handler then reads the resulting index.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitadex.filler.ColorView;
import com.mitadex.filler.FillerUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorWheelItemView extends ConstraintLayout {
    private static final String TAG = "ColorWheelItemView";
    private List<ColorView> colorViews = new ArrayList<>();
    /**
     * Starts at 0, and a touch that misses every swatch leaves it at 0 after a reset, so such a
     * touch reports the first swatch.
     */
    private int clickedIndex = 0;

    public ColorWheelItemView(Context context) {
        super(context, null);
    }

    public ColorWheelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorWheelItemView(Context context, AttributeSet attrs){
        this(context, attrs, -1);
    }


    /**
     * Recurses into every ViewGroup; a view is kept only if it is a ColorView and not itself a
     * ViewGroup.
     */
    private void collectColorViews(View view) {
        if (view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i=0; i<count; i++){
                View childView = viewGroup.getChildAt(i);
                collectColorViews(childView);
            }
        }else if (view instanceof ColorView){
            colorViews.add((ColorView) view);
        }
    }


    public void selectColorAt(int touchXRaw, int touchYRaw) {
        if (colorViews == null || colorViews.size() <= 0)
            return;

        for (int i=0; i<colorViews.size(); i++){
            ColorView colorView = colorViews.get(i);
            // Coordinates are raw screen positions; the first swatch containing the point wins and
            // later ones are not checked.
            if (FillerUtils.isInside(colorView, touchXRaw, touchYRaw)){
                clickedIndex = i;
                break;
            }
        }
    }

    public void resetClickedIndex(){
        clickedIndex = 0;
    }
    public int getClickedColorViewIndex() {
        return clickedIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared first so that attaching the row again does not append the same swatches a second
        // time.
        colorViews.clear();
        collectColorViews(this);
    }
}
