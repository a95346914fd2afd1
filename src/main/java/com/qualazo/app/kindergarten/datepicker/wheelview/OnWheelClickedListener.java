package com.qualazo.app.kindergarten.datepicker.wheelview;

/**
 *转轮点击侦听器接口
 * 
 *
 */
public interface OnWheelClickedListener {

    /**
     *单击项目
     * @param wheel the wheel view
     * @param itemIndex item index
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
