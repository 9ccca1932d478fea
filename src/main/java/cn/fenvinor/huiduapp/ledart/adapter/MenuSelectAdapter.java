/*
 * Shows a list of option strings with at most one highlighted entry; selectedIndex and selectType
 * decide how each row looks. bindViewHolder formats the text according to selectType, then marks
 * the row checked when its position equals selectedIndex. Clicks only report the adapter position
 * to the listener, so moving the highlight is left to the caller, through setSelectedIndex
 * followed by a refresh.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单选择适配器
 */
public class MenuSelectAdapter extends RecyclerView.Adapter {
    // 选项列表
    private final List<String> items = new ArrayList<>();
    private OnMenuItemClickListener listener;
    // 当前选中项索引
    private int selectedIndex;
    private SelectType selectType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MenuItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    /**
     * 菜单选型类型
     */
    public enum SelectType {
        /**
         * 时长
         */
        HOLD_TIME,
        /**
         * 速度
         */
        SPEED,
        /**
         * 文件gif播放次数
         */
        GIF_PLAY_COUNT,
        CLOCK_SPACE,
        /**
         * 默认
         */
        DEFAULT
    }


    /**
     * 设置选项
     *
     * @param itemList 选项
     */
    public void setItems(List<String> itemList) {
        // Copies the strings so the caller's list is not shared, and a null argument clears all
        // options. No change notification is sent here.
        items.clear();
        if (itemList != null) {
            items.addAll(itemList);
        }
    }

    /**
     * 设置选中的索引
     *
     * @param index 索引
     */
    public void setSelectedIndex(int index) {
        // Affects only rows bound afterwards; an index outside the list, such as -1, leaves every
        // row unchecked.
        this.selectedIndex = index;
    }

    /**
     * 列表项单击
     *
     * @param listener 监听
     */
    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }


    public MenuItemViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu_select, parent, false);
        return new MenuItemViewHolder(view);
    }

    /**
     * Each row is given both its text and its checked state explicitly, so a recycled row never
     * keeps the mark from its previous position.
     */
    public void bindViewHolder(MenuItemViewHolder holder, int position) {
        holder.bindText(items.get(position), position);
        holder.setChecked(this.selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setSelectType(SelectType type) {
        this.selectType = type;
    }

    class MenuItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView selectedMark;

        public MenuItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_title);
            selectedMark = itemView.findViewById(R.id.img_selected_mark);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is detached or the data is
            // being recalculated, and that value is passed on unchanged.
            if (listener != null) {
                listener.onItemClick(this.getAdapterPosition());
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindText(String text, int position) {
            // selectType must be set before any row binds, because switching on a null enum value
            // throws a NullPointerException. HOLD_TIME appends the seconds string. SPEED labels
            // the first row with the fast string and the last row with the slow string, and when
            // there is only one row the fast label wins. For three items "1", "2", "3" under
            // SPEED, row 0 reads "1" plus two spaces and the fast text, row 2 reads "3" plus two
            // spaces and the slow text, and row 1 reads "2".
            switch (selectType) {
                case DEFAULT:
                    titleView.setText(text);
                    break;
                case GIF_PLAY_COUNT:
                case CLOCK_SPACE:
                    titleView.setText(text);
                    break;
                case HOLD_TIME:
                    titleView.setText(text + "  " + itemView.getContext().getString(R.string.second));
                    break;
                case SPEED:
                    boolean pass = false;
                    if (position == 0) {
                        pass = true;
                        titleView.setText(text + "  " + itemView.getContext().getString(R.string.effect_speed_fast));
                    } else if (position == items.size() - 1) {
                        pass = true;
                        titleView.setText(text + "  " + itemView.getContext().getString(R.string.effect_speed_slow));
                    }

                    if (!pass) {
                        titleView.setText(text);
                    }
                    break;
            }

        }

        public void setChecked(boolean checked) {
            // Unchecked rows use INVISIBLE rather than GONE, so the mark still takes up its space
            // and the row keeps the same layout whether or not it is checked.
            if (checked) {
                titleView.setTextColor(Color.parseColor("#ff0099ff"));
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                titleView.setTextColor(Color.parseColor("#ff999999"));
                selectedMark.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * 单击列表某项
         *
         * @param index  索引
         */
        void onItemClick(int index);
    }
}
