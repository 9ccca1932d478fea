/*
 * Lets callers choose per-item drag and swipe directions, which SwipeCallback uses instead of its
 * layout-based defaults.
 */
package cn.fenvinor.view.recycleview.swipe.touch;

import android.support.v7.widget.RecyclerView;

public interface MovementFlagProvider {
    int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
    int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

}
