package com.qualazo.app.kindergarten.datepicker.wheelview;

/**
 * 转轮更改侦听器接口
 * 
 */
public interface OnWheelChangedListener {
	/**
	 * 转轮改变回调方法
	 * @param wheel 转轮视图
	 *         oldValue 旧值 
	 *         newValue 新值 
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
