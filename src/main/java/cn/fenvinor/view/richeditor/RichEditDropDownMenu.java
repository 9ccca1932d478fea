/*
 * Shows a list of strings as a popup drop-down backed by a RecyclerView. setDatas replaces the
 * shown list, records the selected value and scrolls to it. Each row either shows its text,
 * highlighted when it equals the selected value, or shows a colour swatch when the text is a
 * "#RRGGBB" colour. Tapping a row passes its string to the registered listener and then dismisses
 * the popup.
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

/**
 * 富文本下拉框
 */

public class RichEditDropDownMenu extends PopupWindow {
    private final RecyclerView mRecyclerView;
    private SimpleListAdapter mAdapter;
    private List<String> mDatas = new ArrayList<>();
    /**
     * Compared by equals against each row's text to pick the highlight; null means no row is
     * highlighted.
     */
    private String mSelectedItem;
    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }

    public RichEditDropDownMenu(Context context) {
        super(context);
        mRecyclerView = new RecyclerView(context);
        setContentView(mRecyclerView);
        // Set up popup
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setOutsideTouchable(true);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new SimpleListAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Copies the entries into the menu's own list; a null list leaves the menu empty, and the
     * adapter is refreshed before scrolling.
     */
    public void setDatas(List<String> datas, String selected) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mSelectedItem = selected;
        mAdapter.notifyDataSetChanged();

        if (mDatas.isEmpty() || mSelectedItem == null) {
            return;
        }
        // Scrolls to the first row equal to the selection, e.g. ["a","b","c"] with "b" gives index
        // 1; with no match the index stays 0, so the list scrolls to the top.
        int index = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            if (mSelectedItem.equals(mDatas.get(i))) {
                index = i;
                break;
            }
        }
        mRecyclerView.scrollToPosition(index);
    }

    private class SimpleListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_drop_menu, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindData(mDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View mContainer;
        private TextView mTxtTitle;
        private View mViewColor;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.fl_container);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            mViewColor = itemView.findViewById(R.id.view_color);
            // The position is read at click time and may be NO_POSITION during a data change; the
            // popup is dismissed whether or not a listener is set.
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (mOnItemSelectedListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemSelectedListener.onItemSelected(mDatas.get(position));
                }
                dismiss();
            });
        }

        public void bindData(String text) {
            // Only '#' plus exactly six hex digits counts, e.g. "#1A2B3C" shows a swatch, while
            // "#FFF" or "#80FF0000" stays text; the match also ensures parseColor accepts the
            // string.
            boolean isColor = Pattern.matches("^(#[0-9a-fA-F]{6})$", text);
            // Colour rows never get the selected highlight.
            if(isColor) {
                mContainer.setBackgroundColor(0xFFFDFDFD);
                mViewColor.setBackgroundColor(Color.parseColor(text));
                mTxtTitle.setVisibility(View.GONE);
                mViewColor.setVisibility(View.VISIBLE);
            } else {
                // With duplicate entries, every row equal to the selection is highlighted.
                if(text.equals(mSelectedItem)) {
                    mContainer.setBackgroundColor(0xFF00CCFF);
                } else {
                    mContainer.setBackgroundColor(0xFFFDFDFD);
                }
                mTxtTitle.setText(text);
                mTxtTitle.setVisibility(View.VISIBLE);
                mViewColor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * May be null; rows still dismiss the popup when tapped.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }
}
