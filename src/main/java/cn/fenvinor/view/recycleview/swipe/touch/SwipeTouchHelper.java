/*
 * An ItemTouchHelper that always runs with its own SwipeCallback. Its setters only forward the
 * listeners, the flag provider and the enable flags to that callback, so callers set up gestures
 * without reaching the callback. The callback reads these fields on each gesture, so later changes
 * take effect.
 */
package cn.fenvinor.view.recycleview.swipe.touch;

import android.support.v7.widget.helper.CompatItemTouchHelper;

public class SwipeTouchHelper extends CompatItemTouchHelper {
    private SwipeCallback callback;

    /**
     * This is the only public constructor, so every instance gets a fresh SwipeCallback.
     */
    public SwipeTouchHelper() {
        this(new SwipeCallback());
    }

    /**
     * @param callback The Callback which controls the behavior of this touch helper.
     */
    private SwipeTouchHelper(SwipeCallback callback) {
        super(callback);
        // Kept typed as SwipeCallback so the setters below can reach its extra methods.
        this.callback = (SwipeCallback) getCallback();
    }

    public void setSwipeMoveListener(SwipeMoveListener swipeMoveListener) {
        callback.setSwipeMoveListener(swipeMoveListener);
    }

    public void setMovementFlagProvider(MovementFlagProvider movementFlagProvider) {
        callback.setMovementFlagProvider(movementFlagProvider);
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        callback.setLongPressDragEnabled(longPressDragEnabled);
    }

    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        callback.setItemViewSwipeEnabled(itemViewSwipeEnabled);
    }

    public void setSelectedStateListener(SelectedStateListener listener) {
        callback.setSelectedStateListener(listener);
    }

}
