package cn.fenvinor.view.recycleview.swipe.touch;

import android.support.v7.widget.RecyclerView;

public interface SwipeMoveListener {
    // Called from onMove with the dragged item's ViewHolder and the target ViewHolder
    boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
    /**
     * Called from onSwiped; the swipe direction is not passed on.
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder);

}
