/*
 * Shows a popup list of string values in a RecyclerView. A value that is a six-digit hex color
 * such as "#FF8800" renders as a color swatch, and any other value renders as a text label.
 * setItems copies the values into the shared items list, refreshes the adapter and scrolls to the
 * selected value. Tapping a row hands that row's value to the registered listener and then
 * dismisses the popup. The adapter and holders read the outer items and selectedValue fields
 * directly, so rows reflect whatever the last setItems call stored.
 */
package cn.fenvinor.view.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvinor.view.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ColorDropMenu extends PopupWindow {
    private final RecyclerView list;
    private String selectedValue;
    /**
     * Owned list that setItems clears and refills from the caller's list, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<String> items = new ArrayList<>();
    private ColorItemAdapter adapter;
    private OnItemSelectedListener itemSelectedListener;

    public ColorDropMenu(Context context) {
        super(context);
        list = new RecyclerView(context);
        setContentView(list);
        // A transparent background together with outside touches enabled lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ColorItemAdapter();
        list.setAdapter(adapter);

    }

    /**
     * A null list leaves the menu empty. The scroll target is the first index whose value equals
     * selectedValue, and it stays 0 when nothing matches: with items [a, b, c], selecting "b"
     * scrolls to 1, while selecting "z" scrolls to the top.
     */
    public void setItems(List<String> items, String selectedValue) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.selectedValue = selectedValue;
        adapter.notifyDataSetChanged();
        // selectedValue is still stored in this case, so a null selection means no text row is
        // highlighted.
        if (this.items.isEmpty() || this.selectedValue == null) {
            return;
        }
        int selectIndex = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.selectedValue.equals(this.items.get(i))) {
                selectIndex = i;
                break;
            }
        }
        list.scrollToPosition(selectIndex);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    private class ColorItemHolder extends RecyclerView.ViewHolder {
        private View container;
        private TextView titleView;
        private View colorView;

        public ColorItemHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_container);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            colorView = itemView.findViewById(R.id.view_color);
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        /**
         * Without a listener, the popup simply dismisses. With a listener, a row whose adapter
         * position is NO_POSITION, as during a data change, returns early and the popup stays
         * open.
         */
        private void onItemClick(View itemView) {
            if (itemSelectedListener != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                itemSelectedListener.onItemSelected(items.get(position));
            }
            ColorDropMenu.this.dismiss();
        }

        public void bind(String value) {
            // Only '#' followed by exactly six hex digits counts as a color, so "#FFF" or
            // "#80FF0000" fall to the text branch and show as plain labels.
            boolean isHex = Pattern.matches("^(#[0-9a-fA-F]{6})$", value);
            if (isHex) {
                colorView.setBackgroundColor(Color.parseColor(value));
                // Swatch rows always get the plain background; only text rows are compared against
                // selectedValue for the highlight.
                container.setBackgroundColor(0XFFFDFDFD);
                // Holders are recycled between swatch and text rows, so each branch sets the
                // visibility of both views.
                if (titleView.getVisibility() != View.GONE) {
                    titleView.setVisibility(View.GONE);
                }
                if (colorView.getVisibility() != View.VISIBLE) {
                    colorView.setVisibility(View.VISIBLE);
                }
            } else {
                // A text row is highlighted when its value equals the stored selectedValue
                // exactly.
                if (value.equals(selectedValue)) {
                    container.setBackgroundColor(0XFF00CCFF);
                } else {
                    container.setBackgroundColor(0XFFFDFDFD);
                }
                titleView.setText(value);
                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (colorView.getVisibility() != View.GONE) {
                    colorView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses the raw adapter type, so onBindViewHolder casts each holder back to ColorItemHolder,
     * which onCreateViewHolder always creates.
     */
    private class ColorItemAdapter extends RecyclerView.Adapter {
        @Override
        public ColorItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_drop_menu, parent, false);
            return new ColorItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ColorItemHolder) holder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Receives the row's string exactly as stored in items, either a hex color or a text label.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String colorValue);
    }

}
