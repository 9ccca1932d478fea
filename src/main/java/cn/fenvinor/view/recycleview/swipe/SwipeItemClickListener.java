/*
 * Callback receiving the clicked item view and its list position.
 */
package cn.fenvinor.view.recycleview.swipe;

import android.view.View;

/**
 * 功能描述：Item点击回调
 */
public interface SwipeItemClickListener {
    void onItemClick(View v, int position);
}
