/*
 * Returns, per view holder, the drag and swipe directions allowed, as OR-combined bit flags.
 */
package cn.fenvinor.view.recycleview.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * 功能描述：拖动与移动触发的条目状态
 */
public interface OnItemMovementListener {

    /**
     * Zero allows no direction; each direction below is a separate bit, so UP | DOWN is 3.
     */
    int INVALID = 0;
    /**
     * Set of direction flags.
     * 方向标志
     */
    int UP = 1;
    int DOWN = 1 << 1;
    int LEFT = 1 << 2;
    int RIGHT = 1 << 3;

    int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
    int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
