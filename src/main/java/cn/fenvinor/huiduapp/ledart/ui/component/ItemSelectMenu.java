/*
 * Focusable popup around a RecyclerView that holds either the built-in single-choice adapter or a
 * caller's adapter and layout manager. The show methods set an arrow background and dp-based
 * padding, then place the popup just above the anchor in window coordinates, with the arrow side
 * on the left or right and an optional extra horizontal shift. Placement uses the popup's set
 * width and height rather than its measured content, so a size must be set before showing for the
 * position to be right.
 */
package cn.fenvinor.huiduapp.ledart.ui.component;

import android.content.Context;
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
import cn.fenvinor.huiduapp.ledart.adapter.ItemSelectMenuAdapter;

import com.fenvinor.applibs.common.DensityUtil;

import java.util.List;

public class ItemSelectMenu extends PopupWindow {
    private View mRootView;
    private RecyclerView mRecyclerView;

    public ItemSelectMenu(Context context) {
        super(context);

        mRootView = LayoutInflater.from(context).inflate(R.layout.menu_item_select, null);
        setContentView(mRootView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(true);
        // Focusable lets the popup take key events such as back; with outside-touchable, a tap
        // outside closes it.
        setFocusable(true);

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Only scrolls; the highlighted item is set through setDefaultAdapter. Negative positions are
     * ignored.
     */
    public void setSelectPosition(int position) {
        if (position >= 0) {
            mRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Builds a new adapter on each call, marks defaultPosition as selected, and closes the popup
     * after passing on any click.
     */
    public void setDefaultAdapter(List<String> data, int defaultPosition,
            final ItemSelectMenuAdapter.OnItemClickListener listener, ItemSelectMenuAdapter.Type type) {
        ItemSelectMenuAdapter mAdapter = new ItemSelectMenuAdapter();
        mAdapter.setData(data);
        mAdapter.setSelectedIndex(defaultPosition);
        mAdapter.setType(type);
        mAdapter.setOnItemClickListener(position -> {
            if (listener != null) {
                listener.onItemClick(position);
            }

            dismiss();
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Replaces the default adapter; this class adds no close-on-click for a custom adapter.
     */
    public void setCustomAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the vertical LinearLayoutManager set in the constructor.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void showAboveViewArrowLeft(View anchor) {
        DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
        float density = dm.density;
        mRootView.setBackgroundResource(R.drawable.bg_drop_up_right);
        int padding5 =DensityUtil.dip2px(FenvinorApplication.getApp(),5);
        int padding10 =DensityUtil.dip2px(FenvinorApplication.getApp(),10);
        int padding13 =DensityUtil.dip2px(FenvinorApplication.getApp(),13);
        mRootView.setPadding(padding10,padding5,padding10,padding13);

        int menuWidth = getWidth();
        int menuHeight = getHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int width = (int) (16 * density);
        int[] anchorLocation = new int[2];
        // Window coordinates match showAtLocation with TOP|LEFT gravity, so the anchor position
        // can be used directly.
        anchor.getLocationInWindow(anchorLocation);
        // The popup's left edge sits 16dp left of the anchor and its bottom at the anchor's top.
        // Example: density 2, anchor at (300, 800) and popup height 400 give (268, 400).
        int x = anchorLocation[0] - width;
        int y = anchorLocation[1] - menuHeight;
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Same placement as above, with x moved by DxOffset pixels (positive moves right).
     */
    public void showAboveViewArrowLeft(View anchor,int DxOffset) {
        DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
        float density = dm.density;
        mRootView.setBackgroundResource(R.drawable.bg_drop_up_right);
        int padding5 =DensityUtil.dip2px(FenvinorApplication.getApp(),5);
        int padding10 =DensityUtil.dip2px(FenvinorApplication.getApp(),10);
        int padding13 =DensityUtil.dip2px(FenvinorApplication.getApp(),13);
        mRootView.setPadding(padding10,padding5,padding10,padding13);

        int menuWidth = getWidth();
        int menuHeight = getHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int width = (int) (16 * density);
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int x = anchorLocation[0] - width + DxOffset;
        int y = anchorLocation[1] - menuHeight;
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Places a point 16dp in from the popup's right edge over the anchor's center. Example: a 200
     * px menu, an 80 px anchor and density 2 give x = anchorX - (200-32-40) = anchorX - 128.
     */
    public void showAboveViewArrowRight(View anchor) {
        DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
        float density = dm.density;
        mRootView.setBackgroundResource(R.drawable.bg_drop_up_left);
        int padding5 =DensityUtil.dip2px(FenvinorApplication.getApp(),5);
        int padding10 =DensityUtil.dip2px(FenvinorApplication.getApp(),10);
        int padding13 =DensityUtil.dip2px(FenvinorApplication.getApp(),13);
        mRootView.setPadding(padding10,padding5,padding10,padding13);

        int menuWidth = getWidth();
        int menuHeight = getHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int width = (int) (16 * density);
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int x = anchorLocation[0] - (menuWidth - width - anchorWidth / 2);
        int y = anchorLocation[1] - menuHeight;
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Same as the one-argument version, with DxOffset added to x after the alignment is worked
     * out.
     */
    public void showAboveViewArrowRight(View anchor,int DxOffset) {
        DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
        float density = dm.density;
        mRootView.setBackgroundResource(R.drawable.bg_drop_up_left);
        int padding5 =DensityUtil.dip2px(FenvinorApplication.getApp(),5);
        int padding10 =DensityUtil.dip2px(FenvinorApplication.getApp(),10);
        int padding13 =DensityUtil.dip2px(FenvinorApplication.getApp(),13);
        mRootView.setPadding(padding10,padding5,padding10,padding13);

        int menuWidth = getWidth();
        int menuHeight = getHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int width = (int) (16 * density);
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int x = anchorLocation[0] - (menuWidth - width - anchorWidth / 2);
        int y = anchorLocation[1] - menuHeight;
        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x + DxOffset, y);

    }

}
