package com.mitadex.book.feature.color;

import com.mitadex.book.model.ColorGroup;

/**
 * Item click callbacks: a color of a group chosen at its position, and a group's edit button.
 */
public interface ColorItemListener {

    void onEditClick(ColorGroup colorGroup);
    void onItemClick(ColorGroup colorGroup,int position);
}
