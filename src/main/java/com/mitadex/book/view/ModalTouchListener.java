/*
 * Reports a modal area's state, its screen-coordinate hit test, and touch release.
 */
package com.mitadex.book.view;

public interface ModalTouchListener {
    boolean isPointInside(int absX, int absY);
    void onTouchReleased();
    boolean isModalActive();
}
