/*
 * Popup list of strings shown below an anchor and shifted to the left. The constructor fills a
 * RecyclerView from the data, passes each clicked position to the listener and closes the popup
 * after every click. showAsDropLeftDown measures the content to work out the horizontal offset
 * before showing.
 */
package cn.fenvinor.huiduapp.ledart.ui.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.SingleTextAdapter;

import java.util.List;

public class DropDownMenu extends PopupWindow {
    private static final String TAG = "DropDownMenu";

    private View mRootView;

    public DropDownMenu(Context context, List<String> data, OnMenuItemClickListener listener) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SingleTextAdapter adapter = new SingleTextAdapter();

        mRootView = LayoutInflater.from(context).inflate(R.layout.menu_drop_down_list, null);
        setContentView(mRootView);

        RecyclerView rvMenu = mRootView.findViewById(R.id.rv_menu);
        rvMenu.setLayoutManager(new LinearLayoutManager(context));
        rvMenu.setAdapter(adapter);

        adapter.setData(data);
        // A non-null background together with outside-touchable lets taps outside the popup close
        // it.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        setOutsideTouchable(true);

        adapter.setOnSingleItemListener(position -> {
            if (listener != null) {
                listener.onClick(position);
            }

            dismiss();
        });
    }

    /**
     * Measures with 0 specs (UNSPECIFIED) because the popup is not laid out yet. The offset puts a
     * point 17dp in from the popup's right edge over the anchor's center. Example: a 200 px menu,
     * an 80 px anchor and density 2 give xOffset 200-40-34=126, so the popup starts 126 px left of
     * the anchor.
     */
    public void showAsDropLeftDown(View anchor) {
        DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
        float density = dm.density;
        mRootView.setBackgroundResource(R.drawable.bg_drop_down_left);

        mRootView.measure(0, 0);
        int menuWidth = mRootView.getMeasuredWidth();

        int anchorWidth = anchor.getWidth();
        int width = (int) (17 * density);

        int xOffset = menuWidth - anchorWidth / 2 - width;
        showAsDropDown(anchor, -xOffset, 0);
    }

    public interface OnMenuItemClickListener {
        void onClick(int position);
    }
}
