package com.qualazo.app.kindergarten.datepicker.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *用于存储选择项目的适配器接口包装器
 */
public interface WheelViewAdapter {

    /**
     *返回项目数量
     * @return item count
     */
    public int getItemsCount();

    /**
     * 将在视图中创建项目视图，通常新项目视图会使用特定的布局
     *但也可以使用现有的代码视图，并调用setText（）来更改其内容。
     * 如果null传递到转换后，应该返回新视图，否则返回转换视图
     * <br>
     * 永远不会返回null
     *
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 将在视图中创建一个空项目视图，通常新项目视图会使用特定的布局去设计
     * 但可以使用驻留在容器适配器中的现有视图并调用setText（）来更改其内容。
     * If null got into convertView, then new view should be returned, otherwise convertView should be returned.
     * <p>Will never return <tt>null</tt>
     *
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     *注册DataSetObserver以接收数据集通知
     *
     * @param observer the observer to register
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册以前使用registerDataSetObserver（android.database.DataSetObserver）方法注册的DataSetObserver
     * If the specified observer is not registered, the method does nothing
     * and returns immediately.
     *
     * @param observer the observer to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
