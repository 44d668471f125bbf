/*
 * Gives every RecyclerView item the same left and right inset, so neighbouring items are separated
 * by twice the spacing. Top and bottom are left at zero.
 */
package com.mitadex.book.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "SpaceItemDecoration";
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
