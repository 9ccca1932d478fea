/*
 * Shows a grid of color swatches built from hex strings and tracks one selected index. setColors
 * copies the given list into the adapter's own list, and setSelectedIndex seeds the highlight.
 * Each bind draws the swatch and shows the border only on the item whose position equals
 * selectedIndex. A click reports the position to the listener, then moves the selection and
 * rebinds every item so the old border disappears.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import com.fenvinor.applibs.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-owned copy of the color strings; it is never null, so getItemCount returns 0 before
     * setColors is called.
     */
    private List<String> colors = new ArrayList<>();
    /**
     * Position of the bordered swatch; it defaults to 0, so the first item is highlighted unless
     * the caller changes it.
     */
    private int selectedIndex;
    private OnItemClickListener listener;
    private int itemSize;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Clears and refills instead of replacing the reference, so later edits to the caller's list
     * do not reach the adapter, and a null argument leaves it empty. Bound views change only after
     * the caller notifies the adapter.
     */
    public void setColors(List<String> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    //初始化选中下标
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_color_picker, parent, false);
        return new ColorPickerViewHolder(view);
    }

    /**
     * 绑定选中的颜色值和颜色条目
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String color = colors.get(position);
        ((ColorPickerViewHolder) holder).bind(color, position == selectedIndex);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        private View colorView;
        private View borderView;
        private TextView textView;

        public ColorPickerViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_view);
            borderView = itemView.findViewById(R.id.border_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            //条目点击事件
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        /**
         * 点击调用接口，初始化选中下标，更新界面
         */
        private void onItemClicked(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
            // The listener receives the position before selectedIndex is updated here.
            selectedIndex = getAdapterPosition();
            // A whole-list refresh is used because both the previously bordered item and the newly
            // clicked one must be rebound.
            notifyDataSetChanged();
        }

        public void bind(String color, boolean selected) {
            //条目颜色
            if (color != null && color.startsWith("#") && color.length() > 3) {
                colorView.setBackground(createColorDrawable(color));
                textView.setVisibility(View.GONE);
            } else {
                colorView.setBackground(createColorDrawable("#f0f0f0"));
                textView.setVisibility(View.VISIBLE);
            }
            //给选中颜色的边框设置边框
            if (selected) {
                borderView.setVisibility(View.VISIBLE);
            } else {
                borderView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a fresh rounded swatch with 3dp corners, converted to pixels through DensityUtil.
         * Exact "#000000" gets a 1px "#666666" outline, and white in any letter case, e.g.
         * "#ffffff", gets a 1px black outline.
         */
        private Drawable createColorDrawable(String color) {
            final GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
            shape.setColor(Color.parseColor(color));
            if (color.equals("#000000")) {
                shape.setStroke(1, Color.parseColor("#666666"));
            }
            if (color.toUpperCase().equals("#FFFFFF")) {
                shape.setStroke(1, Color.parseColor("#000000"));
            }
            return shape;
        }
    }
}
