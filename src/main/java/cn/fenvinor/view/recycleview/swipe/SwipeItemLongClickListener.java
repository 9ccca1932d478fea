/*
 * Callback receiving the long-pressed item view and its list position.
 */
package cn.fenvinor.view.recycleview.swipe;

import android.view.View;

/**
 * 功能描述：Item长点击回调
 */
public interface SwipeItemLongClickListener {
    void onItemLongClick(View v, int position);
}
