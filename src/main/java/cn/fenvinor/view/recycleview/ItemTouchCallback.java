/*
 * Forwards ItemTouchHelper's drag events to an ItemTouchAdapter. The adapter gives each row's drag
 * directions and performs each move. It also hears when a drag starts and when the row is
 * released. Swipe direction flags are 0.
 */
package cn.fenvinor.view.recycleview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-to-sort callback of the area lists: a long press picks a row up, the adapter moves it and
 * decides in which directions it may travel; rows are not swiped away.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * A row for which getDragFlags returns 0 cannot be dragged.
     */
    public interface ItemTouchAdapter {
        /**
         * The boolean is passed straight back to ItemTouchHelper as onMove's result, which tells
         * it whether the move was made.
         */
        boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);

        int getDragFlags(RecyclerView.ViewHolder viewHolder);

        void onItemSelected(RecyclerView.ViewHolder viewHolder);

        void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
    }

    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(adapter.getDragFlags(viewHolder), 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(recyclerView, viewHolder, target);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only a drag start with a holder reaches onItemSelected. The release arrives as the idle
        // state with a null holder and is handled in clearView.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.onItemSelected(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base call first resets the row's drawing state, then the adapter reacts to the drop.
        super.clearView(recyclerView, viewHolder);
        adapter.onItemClear(recyclerView, viewHolder);
    }
}
