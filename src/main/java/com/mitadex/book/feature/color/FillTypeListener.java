/*
 * Lets a view react when the current integer fill type changes.
 */
package com.mitadex.book.feature.color;

public interface FillTypeListener {
    void onFillTypeChange(int type);
}
