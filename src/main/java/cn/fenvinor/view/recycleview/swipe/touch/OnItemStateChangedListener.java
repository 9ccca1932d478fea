package cn.fenvinor.view.recycleview.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * 功能描述：拖动条目状态监听事件
 */
public interface OnItemStateChangedListener {

    /**
     * 静止状态
     */
    int ACTION_STATE_IDLE = 0;

    /**
     * 滑动状态
     */
    int ACTION_STATE_SWIPE = 1;

    /**
     * 拖动状态
     */
    int ACTION_STATE_DRAG = 2;

    /**
     * 条目被选中修改状态
     */
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

}
