/*
 * Focusable popup around a RecyclerView list. showItems fills it with a new MenuSelectAdapter
 * carrying the current selection, or setAdapter installs an adapter the caller supplies.
 * showAboveRight and showAboveLeft set a background and padding, then place the popup above the
 * anchor in window coordinates. Rows tapped through showItems report their position and close the
 * popup.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.adapter.MenuSelectAdapter;

import com.fenvinor.applibs.common.DensityUtil;

import java.util.List;

public class ItemSelectPopup extends PopupWindow {
    private RecyclerView recyclerView;
    private View contentView;

    public ItemSelectPopup(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.menu_item_select, null);
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Focusable so the popup receives key events such as back; with the background set above,
        // outside touches close it.
        setFocusable(true);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Negative indexes are ignored.
     */
    public void scrollToItem(int selectedIndex) {
        if (selectedIndex >= 0) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    /**
     * A new adapter is built on every call, replacing the previous items, selection and listener.
     */
    public void showItems(List<String> items, int selectedIndex,
                          MenuSelectAdapter.OnMenuItemClickListener listener,
                          MenuSelectAdapter.SelectType checkboxSelect) {
        MenuSelectAdapter adapter = new MenuSelectAdapter();
        adapter.setItems(items);
        adapter.setSelectedIndex(selectedIndex);
        adapter.setSelectType(checkboxSelect);
        adapter.setOnItemClickListener(position -> notifyItemClick(listener, position));
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null listener is allowed, and the popup still closes.
     */
    private void notifyItemClick(MenuSelectAdapter.OnMenuItemClickListener listener, int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
        dismiss();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void showAboveRight(View anchor, int xOffset) {
        Resources resources = anchor.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        contentView.setBackgroundResource(R.drawable.bg_drop_up_right);
        // Padding in dp, converted with the application context: 5 on top, 10 on each side and 13
        // on the bottom.
        int topMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 5.0f);
        int horizontalMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 10.0f);
        int bottomMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 13.0f);
        contentView.setPadding(horizontalMargin, topMargin, horizontalMargin, bottomMargin);
        
        int popWidth = getWidth();
        int popHeight = getHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        int[] location = new int[2];
        // Window coordinates match showAtLocation with TOP|LEFT gravity. yOff then places the
        // popup's top popHeight above the anchor's top.
        anchor.getLocationInWindow(location);
        // The left edge sits 16 dp left of the anchor's left, plus the caller's offset. Example:
        // anchor at x 200, density 3 and xOffset 10 give 200 - 48 + 10 = 162.
        int xOff = location[0] - (int) (16 * density) + xOffset;
        int yOff = location[1] - popHeight;
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xOff, yOff);
    }

    public void showAboveLeft(View anchor) {
        Resources resources = anchor.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        contentView.setBackgroundResource(R.drawable.bg_drop_up_left);
        // Same padding as showAboveRight, with the mirrored background.
        int topMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 5.0f);
        int horizontalMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 10.0f);
        int bottomMargin = DensityUtil.dip2px(FenvinorApplication.getAppContext(), 13.0f);
        contentView.setPadding(horizontalMargin, topMargin, horizontalMargin, bottomMargin);

        int popWidth = getWidth();
        int popHeight = getHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // The popup's right edge lands 16 dp right of the anchor's centre. Example: anchor at x
        // 500, popWidth 400, density 2 and anchor width 80 give 500 - (400 - 32 - 40) = 172, with
        // the right edge at 572.
        int xOff = location[0] - (popWidth - (int) (16 * density) - anchorWidth/2);
        int yOff = location[1] - popHeight;
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xOff, yOff);
    }
}
