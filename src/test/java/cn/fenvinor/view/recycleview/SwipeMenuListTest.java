/*
 * Builds a SwipeMenuRecyclerView of three file rows where only rows of view type 1 get a Delete
 * item in a right-side swipe menu. The test then opens that menu on the third row and clicks the
 * item. The menu creator receives each row's view type, the adapter chooses that type by position,
 * and the click listener closes the menu and records the row's adapter position. Because no frames
 * are drawn, the test advances the main looper and calls computeScroll itself until the menu is
 * open.
 */
package cn.fenvinor.view.recycleview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan-file list: user files (view type 1) get a delete item behind a swipe. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListTest {

    /**
     * The adapter gives this view type to every row after the first, and only this type gets a
     * menu item.
     */
    private static final int USER_FILE = 1;

    @Test
    public void deleteItemOfAUserFileTellsWhichRowToDelete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuRecyclerView list = new SwipeMenuRecyclerView(activity);
        final List<String> files = new ArrayList<>(Arrays.asList("P10 built-in", "my module", "other module"));
        list.setSwipeMenuCreator((leftMenu, rightMenu, viewType) -> {
            // Row 0 has view type 0, so the creator adds nothing to its right menu.
            if (viewType == USER_FILE) {
                rightMenu.addMenuItem(new SwipeMenuItem(activity).setText("Delete")
                        .setBackgroundColor(Color.RED).setTextColor(Color.WHITE).setWidth(120)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        List<Integer> deleted = new ArrayList<>();
        // Closes the open menu first, then keeps the adapter position of the row whose item was
        // clicked.
        list.setSwipeMenuItemClickListener(bridge -> {
            bridge.closeMenu();
            deleted.add(bridge.getAdapterPosition());
        });
        list.setLayoutManager(new SnapLinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Position 0 is the built-in file, which has no menu, while positions 1 and 2 are
                // user files.
                return position == 0 ? 0 : USER_FILE;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // The fixed id lets onBindViewHolder find this view again after the list has
                // wrapped it in a swipe layout.
                view.setId(android.R.id.text1);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                // The holder is stored as the view's tag and returned from there, which keeps the
                // view and its holder paired.
                view.setTag(new RecyclerView.ViewHolder(view) {
                });
                return (RecyclerView.ViewHolder) view.getTag();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The list wraps each row in its swipe layout, so the text view is looked up.
                TextView text = (TextView) ((ViewGroup) holder.itemView).findViewById(android.R.id.text1);
                text.setText(files.get(position));
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 400));
        // The 400-pixel height holds all three 60-pixel rows, so idling lays out every row as a
        // child of the list.
        shadowOf(Looper.getMainLooper()).idle();

        // The first row is the built-in file, so it has no right menu.
        assertFalse(((SwipeMenuLayout) list.getChildAt(0)).hasRightMenu());
        list.smoothOpenRightMenu(2);
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(2);
        // The menu slides open frame by frame, as drawing asks the layout to scroll on.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            row.computeScroll();
        }
        assertTrue(row.isRightMenuOpen());
        // The Delete item is the only child of the right menu.
        View deleteItem = findMenu(row).getChildAt(0);
        deleteItem.performClick();

        // The listener reported position 2, which is the row whose menu was opened.
        assertEquals(Arrays.asList(2), deleted);
    }

    /**
     * Returns the first child that is a SwipeMenuView holding at least one item, or null if there
     * is none. A menu view with no items, such as one for a side the creator left empty, is
     * skipped, so the search finds the right menu's Delete item.
     */
    private static SwipeMenuView findMenu(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SwipeMenuView && ((SwipeMenuView) child).getChildCount() > 0) {
                return (SwipeMenuView) child;
            }
        }
        return null;
    }
}
