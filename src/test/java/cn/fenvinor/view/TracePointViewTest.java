/*
 * Drives TracePointView on a 4-row by 8-column grid, sized 400x200, with a callback whose maximum
 * point count each test chooses. Taps are sent straight to onTouchEvent, and every callback is
 * recorded as a string in events, so the order and content of adds, removals and closings are
 * checked in one comparison.
 */
package cn.fenvinor.view;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Recording a module's LED scan order by tapping the cells of the smart-setting grid. */
@RunWith(RobolectricTestRunner.class)
public class TracePointViewTest {

    private final List<String> events = new ArrayList<>();

    private TracePointView newGrid(final int maxPoints) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TracePointView view = new TracePointView(activity, null);
        view.setCallback(new TracePointView.PointListener() {
            @Override
            public void onPointAdded(Point point) {
                events.add("add " + point.x + "," + point.y);
            }

            @Override
            public void onPointRemoved() {
                events.add("remove");
            }

            @Override
            public void onPointsClosed(List<Point> points) {
                events.add("closed " + points);
            }

            @Override
            public int getMaxPoints() {
                return maxPoints;
            }

            @Override
            public int getRowCount() {
                return 4;
            }

            @Override
            public int getColumnCount() {
                return 8;
            }

            @Override
            public void onPointOverwritten() {
                events.add("overwritten");
            }
        });
        // Resets the grid once the callback is set, then measures and lays it out at exactly
        // 400x200 so the cell positions used by tapCell hold.
        view.reset();
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        return view;
    }

    /** Taps the middle of a cell; at density 1 headers are 35 x 20 and cells 35 x 20. */
    private static void tapCell(TracePointView view, int column, int row) {
        // For cell (2, 1): x = 35 + 70 + 17 = 122 and y = 20 + 20 + 10 = 50, near the cell's
        // centre.
        float x = 35 + column * 35 + 17;
        float y = 20 + row * 20 + 10;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappedCellsBecomeTheNumberedScanOrder() {
        TracePointView view = newGrid(3);
        tapCell(view, 2, 1);
        tapCell(view, 3, 1);
        // A second tap on the same cell adds nothing.
        tapCell(view, 3, 1);

        assertEquals(java.util.Arrays.asList("add 2,1", "add 3,1"), events);
        // addPoint also refuses a cell that is already in the order.
        assertFalse(view.addPoint(3, 1));
    }

    @Test
    public void fullPatternIsCopiedToTheNextTappedCell() {
        // With a maximum of 2, the pattern is full after two points, and the third tap places a
        // copy of it there instead of adding a point.
        TracePointView view = newGrid(2);
        tapCell(view, 0, 0);
        tapCell(view, 1, 0);
        tapCell(view, 4, 2);

        // The pattern (0, 0), (1, 0) moved to start at (4, 2) becomes (4, 2), (5, 2); it is
        // reported only through onPointsClosed, with no further add events.
        assertEquals(java.util.Arrays.asList("add 0,0", "add 1,0",
                "closed [Point(4, 2), Point(5, 2)]"), events);
    }

    @Test
    public void patternThatDoesNotFitLeavesNoStrayCellBehind() {
        TracePointView view = newGrid(2);
        tapCell(view, 0, 0);
        tapCell(view, 1, 0);
        // Starting at column 7, the copy's second cell would be column 8, past the last column 7,
        // so this tap must leave no event at all.
        tapCell(view, 7, 2);
        tapCell(view, 6, 2);

        // The next tap at (6, 2) fits, giving (6, 2), (7, 2).
        assertEquals(java.util.Arrays.asList("add 0,0", "add 1,0",
                "closed [Point(6, 2), Point(7, 2)]"), events);
    }
}
