/*
 * Decides which directions each RecyclerView item may be dragged or swiped, fades an item while it
 * is swiped, and passes moves, swipes and selection changes on to optional listeners.
 * ItemTouchHelper drives it. It asks getMovementFlags for the allowed directions and calls
 * onChildDraw on each frame of a gesture. It calls onMove or onSwiped when a gesture takes effect,
 * and onSelectedChanged and clearView at the start and end of an interaction. The listeners, the
 * flag provider and the two enable flags are plain fields that the setters can replace at any
 * time, and a null listener is skipped.
 */
package cn.fenvinor.view.recycleview.swipe.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeCallback extends ItemTouchHelper.Callback {

    private SwipeMoveListener swipeMoveListener;
    private MovementFlagProvider movementFlagProvider;
    private SelectedStateListener selectedStateListener;
    /**
     * Both flags start false, so neither long-press drag nor swipe works until the setters turn
     * them on.
     */
    private boolean longPressDragEnabled;
    private boolean itemViewSwipeEnabled;

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }


    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        this.itemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    public void setSwipeMoveListener(SwipeMoveListener swipeMoveListener) {
        this.swipeMoveListener = swipeMoveListener;
    }

    public void setMovementFlagProvider(MovementFlagProvider movementFlagProvider) {
        this.movementFlagProvider = movementFlagProvider;
    }

    public void setSelectedStateListener(SelectedStateListener selectedStateListener) {
        this.selectedStateListener = selectedStateListener;
    }

    //设置滑动模式,只有设置这个才会有效果
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // When a provider is set, it overrides every layout-based default below; its drag flags go
        // first into makeMovementFlags.
        if (movementFlagProvider != null) {
            return makeMovementFlags(movementFlagProvider.getDragFlags(recyclerView, viewHolder),
                    movementFlagProvider.getSwipeFlags(recyclerView, viewHolder));
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // get the list flags. Grids allow drags in all four directions and swipes across the
        // scroll axis: a vertical grid swipes left or right.
        if (layoutManager instanceof GridLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Set movement flags based on the layout manager
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // Lists drag along their scroll axis and swipe across it: a horizontal list drags
                // left or right and swipes up or down.
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }
        } else {
            // Zero flags turn off both drag and swipe for any other layout manager.
            return makeMovementFlags(0, 0);
        }
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes fade; dragged items keep full opacity.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            float alpha = 1.0f;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int orientation = linearLayoutManager.getOrientation();
                // Alpha falls in proportion to the swipe distance over the item's size. An item
                // 400px wide swiped dX = 100 gets 1 - 100/400 = 0.75. Horizontal lists swipe
                // vertically, so they use dY and the height. Other layout managers keep alpha at
                // 1.
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    // Vertical swipe
                    alpha = 1.0f - Math.abs(dY) / (float) viewHolder.itemView.getHeight();
                } else if (orientation == LinearLayoutManager.VERTICAL) {
                    // Horizontal swipe
                    alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                }
            }
            // Other layout managers or default case

            viewHolder.itemView.setAlpha(alpha);
        }

        // The base call still applies the dX/dY translation that moves the view.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // With no listener this returns false, so ItemTouchHelper treats the move as not done.
        if (swipeMoveListener != null) {
            return swipeMoveListener.onItemMove(viewHolder, target);
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (swipeMoveListener != null) {
            swipeMoveListener.onItemSwiped(viewHolder);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (selectedStateListener != null) {
            // Idle is skipped here because ItemTouchHelper passes no holder for it. clearView
            // reports idle with the real holder instead.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                selectedStateListener.onSelectedStateChanged(viewHolder, actionState);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the swipe fade, because the view can be reused for another item.
        viewHolder.itemView.setAlpha(1.0f);
        if (selectedStateListener != null) {
            selectedStateListener.onSelectedStateChanged(viewHolder, ItemTouchHelper.ACTION_STATE_IDLE);
        }
    }
}
