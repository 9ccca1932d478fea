/*
 * Builds a five-column grid of six programs with a dragging overlay in a plain activity. The drag
 * starts with edit mode on item 0, followed by move and up events. The listener records the start,
 * each position change and the end, and it stops edit mode on drop. The test checks both the
 * reordered adapter list and that exact event sequence.
 */
package cn.fenvinor.jumtop;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sorting programs on a page of the program grid by dragging them. */
@RunWith(RobolectricTestRunner.class)
public class DraggableGridView2Test {

    @Test
    public void draggedProgramTakesThePlaceItIsDroppedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        DraggingView draggingView = new DraggingView(activity);
        DraggableGridView2 grid = new DraggableGridView2(activity);
        grid.setNumColumns(5);
        // The anonymous subclass leaves initItem empty, because only the order of the items is
        // checked, not their views.
        ProgramGridAdapter adapter = new ProgramGridAdapter(activity, Arrays.asList("p1", "p2", "p3", "p4", "p5", "p6"), 5) {
            @Override
            public void initItem(Object itemData, ViewHolder itemHolder) {
            }
        };
        grid.setAdapter(adapter);
        // With 350 pixels over five columns, each column is 70 wide if no spacing is added: x 35
        // falls in column 0 and x 245 in column 3.
        root.addView(grid, new ViewGroup.LayoutParams(350, 210));
        root.addView(draggingView, new ViewGroup.LayoutParams(350, 210));
        activity.setContentView(root);
        // Lets layout run so the cells have positions before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        grid.setDraggingView(draggingView);
        grid.setDeletePosition(1000);
        List<String> events = new ArrayList<>();
        grid.setOnDragListener(new DraggableGridView2.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                events.add("start " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                events.add("move " + oldPosition + ">" + newPosition);
            }

            @Override
            public void onDragEnded(float x, float y) {
                events.add("end");
                grid.stopEditMode();
            }
        });

        // Edit mode on position 0 gives the "start 0" event; no ACTION_DOWN is sent.
        grid.startEditMode(0);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 35, 35, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 245, 35, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 245, 35, 0));
        // Advances the main looper by one second so that posted animation steps and the end
        // callback run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // Moving p1 from 0 to 3 shifts p2 through p4 one place left; p5 and p6 stay put.
        assertEquals(Arrays.asList("p2", "p3", "p4", "p1", "p5", "p6"), adapter.getItems());
        assertEquals(Arrays.asList("start 0", "move 0>3", "end"), events);
    }
}
