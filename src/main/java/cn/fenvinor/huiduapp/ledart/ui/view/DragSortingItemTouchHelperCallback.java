/*
 * Lets a RecyclerView's items be reordered by dragging, and hands each decision and each move to
 * the IDragSortingHelperAdapter. getMovementFlags asks the adapter about every holder and picks
 * the drag directions from the layout manager. During a drag, onSelectedChanged reports the start,
 * onMove reports each step past another item, and clearView reports the end, in that order. Swipe
 * flags are always 0, so ItemTouchHelper never starts a swipe.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag sorting of a list whose adapter is an IDragSortingHelperAdapter: it decides which
 * items may move and does the moves; no swipe.
 */
public class DragSortingItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every callback; the helper holds no state of its own.
     */
    private final IDragSortingHelperAdapter adapter;

    public DragSortingItemTouchHelperCallback(IDragSortingHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A holder the adapter refuses gets no flags in either direction, so it cannot be picked
        // up at all.
        if (!adapter.isLongPressDragEnabled(viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        // The grid test must come first, because GridLayoutManager extends LinearLayoutManager. A
        // grid gets all four directions and a vertical linear list gets up and down. Anything else
        // gets left and right, including a horizontal linear list and any other manager.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : recyclerView.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder, target);
        // Returning true tells ItemTouchHelper that the move was done, so the drag continues from
        // the target's position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When a drag ends this is called with a null holder, so only drag starts reach the
        // adapter; clearView reports the end.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.onItemSelect(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemClear(viewHolder);
    }
}
