package com.mitadex.photoview;

/**
 * Abstract touch-event listener for the ImageView.
 */
public interface TouchEventListener {

	/**
	 * PhotoView ImageView单指移动超过触摸阈值，开始绘制
	 * @param x 触点在控件上的x坐标
	 * @param y 触点在控件上的y坐标
	 */
	void onDrawStart(float x, float y);

	/**
	 * PhotoView ImageView绘制中的滑动事件
	 * @param dx x轴移动距离
	 * @param dy y轴移动距离
	 * @param x 触点在控件上的x坐标
	 * @param y 触点在控件上的y坐标
	 */
	void onDrawMove(float dx, float dy, float x, float y);

	/**
	 * PhotoView ImageView绘制中手指抬起
	 * @param x 触点在控件上的x坐标
	 * @param y 触点在控件上的y坐标
	 */
	void onDrawEnd(float x, float y);

	/**
	 * PhotoView ImageView绘制被缩放或多指手势取消
	 */
	void onDrawCancel();

	/**
	 * PhotoView ImageView多指按下事件
	 * @param x 触点在控件上的x坐标
	 * @param y 触点在控件上的y坐标
	 */
	void onDragHold(float x, float y);

	
	/**
	 * PhotoView Image 多指操作后快速抬起，开始惯性滚动
	 * @param x 触点在控件上的x坐标
	 * @param y 触点在控件上的y坐标
	 * @param velocityX x轴速度
	 * @param velocityY y轴速度
	 */
	void onFling(float x, float y, float velocityX, float velocityY);

	/**
	 * PhotoView ImageView多指操作后手指抬起
	 * @param x 触点在控件上的x坐标
	 * @param y 触点在控件上的y坐标
	 */
	void onDragStop(float x, float y);

	/**
	 * PhotoView ImageView 监听图片缩放，修改图片矩阵
	 * @param dscale 缩放比例
	 * @param focusX 缩放焦点的x轴
	 * @param focusY 缩放焦点的y轴
	 * @param dx     x轴平移距离
	 * @param dy     y轴平移距离
	 */
	void onScaleAndPan(float dscale, float focusX, float focusY, float dx, float dy);

	/**
	 * PhotoView ImageView多指移动事件
	 * @param dx x轴移动距离
	 * @param dy y轴移动距离
	 * @param x 触点在控件上的x坐标
	 * @param y 触点在控件上的y坐标
	 */
	public void onMove(float dx, float dy, float x, float y);
}
