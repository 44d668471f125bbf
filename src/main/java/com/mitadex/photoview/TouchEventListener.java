package com.mitadex.photoview;

/**
 * Abstract touch-event listener for the ImageView.
 */
public interface TouchEventListener {

	/**
	 * PhotoView ImageView单指移动超过触摸阈值，开始绘制
	 * @param bdx 触点在控件上的x坐标
	 * @param bdy 触点在控件上的y坐标
	 */
	void onPressRelease(float bdx, float bdy);

	/**
	 * PhotoView ImageView绘制中的滑动事件
	 * @param adx x轴移动距离
	 * @param ady y轴移动距离
	 * @param bdx 触点在控件上的x坐标
	 * @param bdy 触点在控件上的y坐标
	 */
	void onScroll(float adx, float ady, float bdx, float bdy);

	/**
	 * PhotoView ImageView绘制中手指抬起
	 * @param adx 触点在控件上的x坐标
	 * @param ady 触点在控件上的y坐标
	 */
	void onDragStart(float adx, float ady);

	/**
	 * PhotoView ImageView绘制被缩放或多指手势取消
	 */
	void onGestureEnd();

	/**
	 * PhotoView ImageView多指按下事件
	 * @param bdx 触点在控件上的x坐标
	 * @param bdy 触点在控件上的y坐标
	 */
	void onDragHold(float bdx, float bdy);

	
	/**
	 * PhotoView Image 多指操作后快速抬起，开始惯性滚动
	 * @param adx 触点在控件上的x坐标
	 * @param ady 触点在控件上的y坐标
	 * @param bdx x轴速度
	 * @param bdy y轴速度
	 */
	void onFling(float adx, float ady, float bdx, float bdy);

	/**
	 * PhotoView ImageView多指操作后手指抬起
	 * @param bdx 触点在控件上的x坐标
	 * @param bdy 触点在控件上的y坐标
	 */
	void onDragStop(float bdx, float bdy);

	/**
	 * PhotoView ImageView 监听图片缩放，修改图片矩阵
	 * @param dscale 缩放比例
	 * @param adx    缩放焦点的x轴
	 * @param ady	 缩放焦点的y轴
	 * @param bdx    x轴平移距离
	 * @param bdy    y轴平移距离
	 */
	void onScaleAndPan(float dscale, float adx, float ady, float bdx, float bdy);

	/**
	 * PhotoView ImageView多指移动事件
	 * @param adx x轴移动距离
	 * @param ady y轴移动距离
	 * @param bdx 触点在控件上的x坐标
	 * @param bdy 触点在控件上的y坐标
	 */
	public void onMove(float adx, float ady, float bdx, float bdy);
}
