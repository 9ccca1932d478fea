package cn.fenvinor.view.recycleview.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * 功能描述：拖动条目与划出条目监听事件
 */
public interface OnItemMoveListener {

    /**
     * 拖动条目与目标条目交换位置
     */
    boolean onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder);

    /**
     * 条目滑出
     */
    void onItemDismiss(RecyclerView.ViewHolder viewHolder);

}
