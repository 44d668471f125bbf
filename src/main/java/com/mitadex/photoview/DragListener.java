package com.mitadex.photoview;

/**
 * Moves that PhotoView reports after an accepted long press, in image and view coordinates.
 */
public interface DragListener {

	void onDragBegin(float x, float y, float viewX, float viewY);

	/**
	 * @param dx x distance since the last move
	 * @param dy y distance since the last move
	 */
	void onDragMove(float dx, float dy, float x, float y, float viewX, float viewY);

	void onDragEnd(float x, float y, float viewX, float viewY);
}
