/*
 * Drives a RecyclerView whose rows can be reordered by dragging, with AreaAdapter holding the row
 * texts and an events log. The adapter is given both to ItemMoveTouchHelper, which is attached to
 * the list, and to a separate ItemTouchCallback. The test calls that callback's getMovementFlags,
 * onMove and clearView in turn, so the reorder runs without real touches. It then checks the areas
 * list after the move and the order in which the adapter saw the row picked up and dropped.
 */
package cn.fenvinor.view.recycleview;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sorting the program's areas by dragging their rows. */
@RunWith(RobolectricTestRunner.class)
public class ItemDragTouchHelperTest {

    /** An area list as the program screens write it: the adapter moves rows and names the directions. */
    static class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ItemTouchCallback.ItemTouchAdapter {
        /**
         * Holds the row texts in display order, and onItemMove edits this list in place.
         */
        final List<String> areas = new ArrayList<>(Arrays.asList("text", "clock", "image"));
        /**
         * Stores the selection and clear callbacks in the order they arrive.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // A fixed height of 50 lets all three rows fit inside the 300-pixel list, so each one
            // gets a view holder.
            view.setLayoutParams(new RecyclerView.LayoutParams(200, 50));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(areas.get(position));
        }

        @Override
        public int getItemCount() {
            return areas.size();
        }

        @Override
        public boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // The row is removed at the source and inserted at the target, which shifts the rows
            // in between. For example, moving from 0 to 2 on text, clock, image gives clock,
            // image, text.
            areas.add(to.getAdapterPosition(), areas.remove(from.getAdapterPosition()));
            // The positions are read again after the list has already been reordered, and
            // notifyItemMoved then moves the row views to match.
            notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
            // Returning true tells the caller that the move was accepted.
            return true;
        }

        @Override
        public int getDragFlags(RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }

        @Override
        public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
            events.add("selected");
        }

        @Override
        public void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            events.add("cleared");
        }
    }

    @Test
    public void draggedRowMovesAndTheAdapterSeesItPickedUpAndDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new SnapLinearLayoutManager(activity));
        AreaAdapter adapter = new AreaAdapter();
        list.setAdapter(adapter);
        // The 200 by 300 content size lays out all three 50-pixel rows, so
        // findViewHolderForAdapterPosition finds a holder for each one.
        activity.setContentView(list, new ViewGroup.LayoutParams(200, 300));
        ItemMoveTouchHelper helper = new ItemMoveTouchHelper(adapter);
        helper.attachToRecyclerView(list);
        // Idling the main looper runs the pending layout pass before any holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView.ViewHolder text = list.findViewHolderForAdapterPosition(0);
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        int flags = callback.getMovementFlags(list, text);
        // The adapter's directions for dragging, none for swiping away.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0), flags);
        assertTrue(callback.isLongPressDragEnabled());

        // The assertion at the end expects this call to produce the "selected" event through the
        // attached helper.
        helper.startDrag(text);
        // Drags the first row onto the third, and onMove passes on the adapter's true.
        assertTrue(callback.onMove(list, text, list.findViewHolderForAdapterPosition(2)));
        // Ends the drag, and the final assertion expects it to add "cleared" after "selected".
        callback.clearView(list, text);

        assertEquals(Arrays.asList("clock", "image", "text"), adapter.areas);
        assertEquals(Arrays.asList("selected", "cleared"), adapter.events);
    }
}
