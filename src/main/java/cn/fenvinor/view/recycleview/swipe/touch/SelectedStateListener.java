/*
 * Told when an item starts being dragged or swiped and when it returns to idle.
 */
package cn.fenvinor.view.recycleview.swipe.touch;

import android.support.v7.widget.RecyclerView;

public interface SelectedStateListener {
    void onSelectedStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
