/*
 * Shows a grid of color cells from a list of color strings and draws a border on the cell at
 * mSelectedIndex. Unlike a model-flag design, this adapter keeps the selection itself: a click
 * reports the position to the listener, then moves mSelectedIndex and rebinds every cell. Strings
 * that fail a simple format check show a light grey placeholder with its text visible. setData and
 * setSelectedIndex do not notify, so the caller must refresh after them.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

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

    private int mCellSize;
    /**
     * The adapter's own list; setData copies elements into it, so later changes to the caller's
     * list have no effect here.
     */
    private List<String> mColorList = new ArrayList<>();

    /**
     * Defaults to 0, so the first cell is selected until set; a value outside the list selects
     * nothing.
     */
    private int mSelectedIndex;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * A null argument leaves the grid empty.
     */
    public void setData(List<String> data) {
        mColorList.clear();
        if (data != null) {
            mColorList.addAll(data);
        }
    }

    public void setCellSize(int cellSize) {
        this.mCellSize = cellSize;
    }

    /**
     * Only changes which cell is bordered on the next bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_color_picker, parent, false);
        return new ColorPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Selection is recomputed on every bind by comparing the position with mSelectedIndex.
        String color = mColorList.get(position);
        ((ColorPickerViewHolder) holder).setColor(color, position == mSelectedIndex);
    }

    @Override
    public int getItemCount() {
        return mColorList.size();
    }

    class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        private View mColorView;
        private View mBorderView;
        private TextView mTextView;


        public ColorPickerViewHolder(View itemView) {
            super(itemView);

            mColorView = itemView.findViewById(R.id.color_view);
            mBorderView = itemView.findViewById(R.id.border_view);
            mTextView = (TextView) itemView.findViewById(R.id.text_view);
            // The listener gets the position before the selection moves. getAdapterPosition
            // returns RecyclerView.NO_POSITION (-1) during a pending removal, which clears the
            // selection.
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(getAdapterPosition());
                }
                mSelectedIndex = getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        public void setColor(String color, boolean selected) {
            // A color needs a leading '#' and more than three characters; null, "#" or "red" show
            // the placeholder with the text visible.
            if (color == null || !color.startsWith("#") || color.length() <= 3) {
                mColorView.setBackground(createDrawable("#f0f0f0"));
                mTextView.setVisibility(View.VISIBLE);
            } else {
                mColorView.setBackground(createDrawable(color));
                mTextView.setVisibility(View.GONE);
            }

            // Both branches set visibility so a recycled cell never keeps an old border.
            if (selected) {
                mBorderView.setVisibility(View.VISIBLE);
            } else {
                mBorderView.setVisibility(View.GONE);
            }
        }

        private Drawable createDrawable(String color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getApp(), 3));
            drawable.setColor(Color.parseColor(color));

            // Black gets a grey 1px stroke and white, in any case, gets a black one so both stay
            // visible; the stroke width is in raw pixels, not dp.
            if (color.equals("#000000")) {
                drawable.setStroke(1, Color.parseColor("#666666"));
            }
            if (color.toUpperCase().equals("#FFFFFF")) {
                drawable.setStroke(1, Color.parseColor("#000000"));
            }
            return drawable;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
