package com.mitadex.book.feature.color;

import com.mitadex.book.model.ColorGroup;

/**
 * Item click callbacks, one with and one without the item's position.
 */
public interface ColorItemListener {

    void onItemClick(ColorGroup colorGroup);
    void onItemClick(ColorGroup colorGroup,int position);
}
