package com.qualazo.app.kindergarten.datepicker.wheelview;

/**
 * 转轮滚动侦听器接口
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 声明滚动开始
	 * 
	 * @param wheel 转轮视图
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 声明滚动结束
	 * 
	 * @param wheel 转轮视图
	 */
	void onScrollingFinished(WheelView wheel);
}
