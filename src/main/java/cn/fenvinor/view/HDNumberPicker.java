/*
 * Horizontal picker built from a RecyclerView of equal-width cells with a tinted mask centred over
 * it. The adapter pads the list with (displayCount - 1) / 2 blank cells on each side so the first
 * and last items can reach the centre, and every index conversion subtracts that pad.
 * LinearSnapHelper settles scrolling on a cell. When scrolling goes idle, updateSelectedIndex
 * finds the cell spanning the centre and reports its list index, while onScrolled recolours the
 * centre cell's text on every scroll step. Taps go through the same notifySelection path, and a
 * global-layout listener keeps the mask one cell wide.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.view.recycleview.SnapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

// Horizontal picker that snaps items to the centre; the item under the centre mask is the selected one
public class HDNumberPicker extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Number of cells visible across the width. An odd count gives one centre cell with equal
     * blanks on both sides; with 7, each pad is 3 cells.
     */
    private int displayCount = 7;
    /**
     * Holds a list index, not an adapter position. It is set by setSelectedIndex, by taps and by
     * idle scrolls.
     */
    private int selectedIndex;
    private RecyclerView recyclerView;
    private View maskView;

    private List<ItemData> items = new ArrayList<>();
    private NumberAdapter adapter;
    private OnSelectedItemChangedListener selectedListener;

    public HDNumberPicker(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public HDNumberPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the mask is resized after each
        // layout pass only while attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        updateMaskWidth();
    }

    private void initViews(Context context) {
        recyclerView = new RecyclerView(context);
        // Added before the mask so the mask is drawn over the cells.
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        maskView = new View(context);
        maskView.setBackgroundColor(0x1a3399ff);
        // The mask has zero width until the first layout, when updateMaskWidth sizes it to one
        // cell.
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(maskView, layoutParams);

        SnapLinearLayoutManager layoutManager = new SnapLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new ScrollListener());

        adapter = new NumberAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        this.selectedListener = listener;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
        updateMaskWidth();
        // Rebinding makes every cell recompute its width and applies the new pad count.
        adapter.notifyDataSetChanged();
    }

    public void setMaskColor(int color) {
        maskView.setBackgroundColor(color);
    }

    public void setItemList(List<String> list) {
        // Replaces any earlier text or image items. A null list leaves only the blank pads.
        items.clear();
        if (list != null) {
            for (String text : list) {
                ItemData itemData = new ItemData();
                itemData.type = 0;
                itemData.text = text;
                items.add(itemData);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setItemListOfImage(List<Integer> list) {
        items.clear();
        if (list != null) {
            for (Integer resId : list) {
                ItemData itemData = new ItemData();
                itemData.type = 1;
                itemData.imageRes = resId;
                items.add(itemData);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        Log.d("HDNumberPicker", "setSelectedIndex::" + selectedIndex);
        // Any out-of-range index, including every index on an empty list, falls back to 0.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            selectedIndex = 0;
        }

        // Stores the index without calling the listener. The listener may still fire later, when
        // the scroll goes idle and the centred cell's index differs from this one.
        this.selectedIndex = selectedIndex;
        recyclerView.smoothScrollToPosition(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void updateMaskWidth() {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout the size is zero and there is nothing to divide; the next global
        // layout tries again.
        if (width == 0 || height == 0) {
            return;
        }

        int maskWidth = width / displayCount;

        // Comparing with the actual width ends the cycle: requestLayout causes another global
        // layout, which then finds the width already matching. For example, width 700 with 7 cells
        // gives a mask 100 wide.
        if (maskView.getWidth() != maskWidth) {
            ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
            layoutParams.width = maskWidth;
            maskView.requestLayout();
        }
    }

    private void updateSelectedIndex() {
        // The recycler fills this layout, so the picker's centre is also the centre in the
        // children's coordinates.
        int centerX = getWidth() / 2;

        int centerChildIndex = -1;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View itemView = recyclerView.getChildAt(i);
            // The bounds are strict, so a cell edge lying exactly on the centre matches neither
            // neighbour.
            if (itemView.getLeft() < centerX && itemView.getRight() > centerX) {
                centerChildIndex = recyclerView.getChildAdapterPosition(itemView);
                break;
            }
        }

        if (centerChildIndex == -1) {
            Log.d("HDNumberPicker", "not find selected index!");
            return;
        }

        // Converts the adapter position back to a list index: with displayCount 7, position 5
        // gives 5 - 3 = 2.
        int listIndex = centerChildIndex - (displayCount - 1) / 2;
        // Only a change is reported, so a scroll that settles on the same item stays silent.
        if (listIndex != selectedIndex) {
            notifySelection(listIndex);
        }
    }

    private void notifySelection(int selectedIndex) {
        this.selectedIndex = selectedIndex;

        if (selectedListener != null) {
            selectedListener.onSelectedItemChanged(this, this.selectedIndex);
        }
    }

    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(View view, int selectedIndex);
    }

    static class ItemData {
        int type; //0 text, 1 image
        String text;
        int imageRes;
    }

    private class NumberAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((NumberViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public NumberViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_number_picker, parent, false);
            return new NumberViewHolder(view);
        }

        public void bindViewHolder(NumberViewHolder holder, int position) {
            // Positions below the pad or past the last item are blanks. With 3 items and
            // displayCount 7, positions 0-2 and 6-8 are bound to null.
            int listIndex = position - (displayCount - 1) / 2;
            if (listIndex < 0 || listIndex >= items.size()) {
                holder.bind(null);
            } else {
                holder.bind(items.get(listIndex));
            }
        }

        @Override
        public int getItemCount() {
            // Adds displayCount - 1 blanks, half before the items and half after. For example, 10
            // items and 7 cells give 16 positions.
            return items.size() + displayCount - 1;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateSelectedIndex();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll step, so the highlight follows the finger instead of waiting
            // for the snap.
            int centerX = getWidth() / 2;

            for (int i = 0; i < HDNumberPicker.this.recyclerView.getChildCount(); i++) {
                View itemView = HDNumberPicker.this.recyclerView.getChildAt(i);
                NumberViewHolder viewHolder = (NumberViewHolder) HDNumberPicker.this.recyclerView.getChildViewHolder(itemView);
                if (itemView.getLeft() < centerX && itemView.getRight() > centerX) {
                    viewHolder.highlight();
                } else {
                    viewHolder.unhighlight();
                }
            }
        }
    }

    private class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        public NumberViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.text_view);
            iconView = itemView.findViewById(R.id.image_view);
        }

        public void bind(ItemData itemData) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each bind sizes the cell to one displayCount-th of the picker's width and its full
            // height, matching the mask.
            layoutParams.width = getWidth() / displayCount;
            layoutParams.height = getHeight();
            itemView.setLayoutParams(layoutParams);

            // A null item is a blank pad cell that shows nothing.
            if (itemData == null) {
                iconView.setVisibility(GONE);
                titleView.setVisibility(GONE);
            } else if (itemData.type == 0) {
                iconView.setVisibility(GONE);
                titleView.setVisibility(VISIBLE);
                titleView.setText(itemData.text);
            } else {
                iconView.setVisibility(VISIBLE);
                titleView.setVisibility(GONE);
                iconView.setImageResource(itemData.imageRes);
            }
        }

        public void highlight() {
            // Only the text colour changes, so image items show no highlight.
            titleView.setTextColor(0xff3366ff);
        }

        public void unhighlight() {
            titleView.setTextColor(0xff333333);
        }

        @Override
        public void onClick(View view) {
            // Blank cells ignore taps. A real cell is reported at once, before its scroll
            // finishes.
            int listIndex = getAdapterPosition() - (displayCount - 1) / 2;
            if (listIndex < 0 || listIndex >= items.size()) {
                return;
            }

            recyclerView.smoothScrollToPosition(listIndex);
            notifySelection(listIndex);
        }
    }
}
