/*
 * Popup list of strings shown below an anchor view and shifted so it hangs to the left of the
 * anchor's centre. Tapping a row reports its index to the given ItemClickListener and closes the
 * popup.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.StringListAdapter;

import java.util.List;

public class DropDownMenu extends PopupWindow{

    private View contentView;

    public DropDownMenu(Context context, List<String> items, ItemClickListener listener) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StringListAdapter adapter = new StringListAdapter();
        contentView = LayoutInflater.from(context).inflate(R.layout.menu_drop_down_list, null);
        setContentView(contentView);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_menu) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);

        // With setOutsideTouchable, a non-null background lets outside touches close the popup on
        // older platform releases.
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        setOutsideTouchable(true);

        adapter.setListener(position -> notifyItemClick(listener, position));
    }

    /**
     * A null listener is allowed, and the popup still closes.
     */
    private void notifyItemClick(ItemClickListener listener, int position) {
        if (listener != null) {
            listener.onClick(position);
        }
        dismiss();
    }

    public void showAtAnchor(View anchor) {
        Resources resources = anchor.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        contentView.setBackgroundResource(R.drawable.bg_drop_down_left);
        // Measured with no constraints before showing, so its natural width is known for the
        // offset.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredWidth = contentView.getMeasuredWidth();
        // The popup's right edge lands 17 dp right of the anchor's centre. Example: width 300 px,
        // anchor 100 px, density 2 gives xOff = -(300 - 50 - 34) = -216, so the right edge sits 84
        // px from the anchor's left.
        int xOff = -(measuredWidth - anchor.getWidth()/2 - (int) (17 * density));
        showAsDropDown(anchor, xOff, 0);
    }

    public interface ItemClickListener {
        void onClick(int position);
    };
}
