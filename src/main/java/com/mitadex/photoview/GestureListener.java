package com.mitadex.photoview;

/**
 * Gestures that PhotoView reports on the image: taps, long press and drawing strokes. Image
 * coordinates are mapped through the view's zoom and pan; view coordinates are the touch point.
 */
public interface GestureListener {

	/**
	 * Long press. Returning true accepts it, and the moves that follow go to the DragListener.
	 * @param x image x
	 * @param y image y
	 * @param viewX view x
	 * @param viewY view y
	 */
	boolean onLongPress(float x, float y, float viewX, float viewY);

	/**
	 * Finger lifted after an accepted long press.
	 * @param viewX view x
	 * @param viewY view y
	 */
	void onLongPressRelease(float viewX, float viewY);

	/**
	 * Single tap confirmed.
	 */
	void onSingleTap(float x, float y, float viewX, float viewY);

	/**
	 * A one-finger stroke starts.
	 */
	void onDrawStart(float x, float y, float viewX, float viewY);

	/**
	 * A stroke moves.
	 * @param dx x distance since the last move
	 * @param dy y distance since the last move
	 */
	void onDrawMove(float dx, float dy, float x, float y, float viewX, float viewY);

	/**
	 * A stroke ends with the finger lifted.
	 */
	void onDrawEnd(float x, float y, float viewX, float viewY);

	/**
	 * A stroke is cancelled by a pinch or a second finger.
	 */
	void onDrawCancel();
}
