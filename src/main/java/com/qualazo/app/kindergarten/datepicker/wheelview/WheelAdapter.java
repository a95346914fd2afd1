package com.qualazo.app.kindergarten.datepicker.wheelview;

/**
 * 数字选择转轮适配器接口
 */
public interface WheelAdapter {
	
	/**
	 * 获取项目的数量
	 * @return 数目项目
	 */
	public int getItemsCount();
	
	/**
	 * 获取项目
	 * @param index 项目编号
	 * @return 项目text
	 */
	public String getItem(int index);
	
	/**
	 *获取所有项目文本中的最大长度
	 *在返回-1时，为了计算尺寸必须迭代所有项目
	 *@return maximum length 的最大长度 -1 
	 */
	public int getMaximumLength();
}
