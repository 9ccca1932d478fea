/*
 * Shows a list of items split into pages of 15 cells (5 columns) inside a ViewPager, with page
 * dots, an index background grid, an add button and a drag-to-delete area. setData stores the list
 * and, after a delay, mInitTask builds one DraggableGridView2 and ProgramGridAdapter per page and
 * attaches the pager adapter. The selection and the dragged item are kept as absolute indices
 * across all pages: the page is index / 15 and the slot is index - page * 15, and each page
 * adapter holds only its own slot. Deletes and moves across page edges shift items between
 * neighbouring page adapters, and results go out through the listener interfaces.
 */
package cn.fenvinor.jumtop;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.R;

public class MultiPageGrid extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mViewPager;
    private DraggingView mDraggingView;
    private View mDeleteArea;
    private ImageButton mAddProgram;
    private LinearLayout mDotsContainer;
    private TextView mTitle;
    private GridView mIndexContainer;
    private ProgressBar mProgressBar;

    private Vibrator mVibrator;

    /**
     * Page shown in the pager, kept in step by onPageSelected and switchPage.
     */
    private int mCurrentPage = 0;
    /**
     * ceil(size / 15), e.g. 31 items give 3 pages; lowered by removePage.
     */
    private int mPageCount;
    /**
     * Parallel with mGridAdapters: entry i of each list belongs to page i.
     */
    private List<DraggableGridView2> mGridViews = new ArrayList<>();
    private List<ProgramGridAdapter> mGridAdapters = new ArrayList<>();
    private List<?> mListData;
    /**
     * Window x of the delete area's left edge, read once after first layout; a drag that ends
     * right of it deletes the item.
     */
    private int mDeletePosition;

    private GridAdapter mGridAdapter;
    /**
     * Absolute index over all pages, e.g. 17 is page 1, slot 2.
     */
    private int mSelectedPosition;
    /**
     * Absolute index of the dragged item, updated each time it moves.
     */
    private int mDraggingPosition;

    private IndexAdapter mIndexAdapter;
    private GridPageAdapter mPagerAdapter;

    private OnAddProgramListener mOnAddProgramListener;
    private OnGridItemClickListener mOnGridItemClickListener;
    private OnGridItemLongClickListener mOnGridItemLongClickListener;
    private OnGridItemDeleteListener mOnGridItemDeleteListener;
    private OnGridDragListener mOnGridDragListener;

    /**
     * True once a scroll has switched the index grid to the next page, so onPageScrolled changes
     * it only once per crossing of the halfway point.
     */
    private boolean overHalf;

    // 恢复当前页所有item的可见性
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Posted 600 ms after a drag ends; only children of the current page are shown again.
            DraggableGridView2 gridView = mGridViews.get(mCurrentPage);
            for (int i = 0; i < gridView.getChildCount(); i++) {
                gridView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Posted from setData; page 0 is set first, then refreshSelectedMark moves to the selected
     * item's page. The mPageCount check keeps it from indexing mGridAdapters when the list is
     * empty and no page exists.
     */
    private Runnable mInitTask = new Runnable() {
        @Override
        public void run() {
            initDots();
            initGridViews();
            mPagerAdapter = new GridPageAdapter();
            mViewPager.setAdapter(mPagerAdapter);
            mCurrentPage = 0;
            if (mPageCount > 0) {
                refreshSelectedMark();
            }
            mProgressBar.setVisibility(GONE);
        }
    };

    /**
     * Only the XML inflation constructor exists.
     */
    public MultiPageGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        LayoutInflater.from(getContext()).inflate(R.layout.muti_page_grid, this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mDraggingView = (DraggingView) findViewById(R.id.dragging_view);
        mDeleteArea = findViewById(R.id.red_bg);
        mAddProgram = (ImageButton) findViewById(R.id.add_program);
        mDotsContainer = (LinearLayout) findViewById(R.id.dots_container);
        mTitle = (TextView) findViewById(R.id.title);
        mIndexContainer = (GridView) findViewById(R.id.grid_bg);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mViewPager.setOnPageChangeListener(this);
        // The index grid starts at page 0 with 0 items until data arrives.
        mIndexAdapter = new IndexAdapter(0, 0, getContext());
        mIndexContainer.setAdapter(mIndexAdapter);
        mAddProgram.setOnClickListener(this);

        // Location is only valid after layout, so it is read here; the listener removes itself so
        // the value is read once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] ints = new int[2];
                mDeleteArea.getLocationInWindow(ints);
                mDeletePosition = ints[0];
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Lists are cleared first so a repeated setData rebuilds pages instead of appending to them.
     */
    private void initGridViews() {
        mGridViews.clear();
        mGridAdapters.clear();
        for (int i = 0; i < mPageCount; i++) {
            final DraggableGridView2 gridView = new DraggableGridView2(getContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dip2px(350), dip2px(210));
            gridView.setLayoutParams(params);
            gridView.setNumColumns(5);

            List<Object> list = new ArrayList<>();
            // Page i takes items [i * 15, min((i + 1) * 15, size)), e.g. with 31 items page 2 gets
            // only index 30.
            for (int j = i * 15; j < mListData.size() && j < (i + 1) * 15; j++) {
                list.add(mListData.get(j));
            }
            // Binding is handed to mGridAdapter; if none is set, cells keep the inflated layout as
            // is.
            final ProgramGridAdapter adapter = new ProgramGridAdapter(getContext(), list, 5) {
                @Override
                public void initItem(Object itemData, ViewHolder viewHolder) {
                    if (mGridAdapter != null) {
                        mGridAdapter.initItem(itemData, viewHolder);
                    }
                }
            };
            gridView.setAdapter(adapter);
            gridView.setDeletePosition(mDeletePosition);

            gridView.setOnDragListener(new DraggableGridView2.OnDragListener() {
                @Override
                public void onDragStarted(int position) {
                    // The grid reports a slot on its page; adding mCurrentPage * 15 makes it
                    // absolute, e.g. page 1, slot 3 gives 18.
                    mDraggingPosition = mCurrentPage * 15 + position;

                    showDeleteAreaBG(true);
                    mAddProgram.setBackgroundResource(R.drawable.trash);

                    if (mOnGridDragListener != null) {
                        mOnGridDragListener.onDragStart(mCurrentPage * 15 + position);
                    }
                }

                @Override
                public void onDragPositionsChanged(int oldPosition, int newPosition) {
                    onDragPositionChange(mCurrentPage * 15 + oldPosition, mCurrentPage * 15 + newPosition);
                }

                @Override
                public void onDragEnded(float x, float y) {
                    // Ends edit mode and puts the add icon back whether or not the item is dropped
                    // on the delete area.
                    mGridViews.get(mCurrentPage).stopEditMode();

                    mAddProgram.setBackgroundResource(R.drawable.add);
                    showDeleteAreaBG(false);

                    // x is compared with the delete area's window x measured in init.
                    if (x > mDeletePosition) {
                        removeGridItem(mDraggingPosition);
                        mGridAdapters.get(mCurrentPage).notifyDataSetChanged();

                        // Kept so the delete listener gets the selection as it was before the
                        // shift below.
                        int selectedPosition = mSelectedPosition;
                        // Item count after the removal: full pages before the last plus the last
                        // page's count; mPageCount is already lowered if removeGridItem dropped a
                        // page.
                        int itemCount = (mPageCount - 1) * 15 + mGridAdapters.get(mPageCount - 1).getCount();
                        // Deleting an item before the selection, or leaving the selection past
                        // the data, shifts the selection back by one, which may move it onto the
                        // previous page.
                        if (mDraggingPosition < mSelectedPosition || (mSelectedPosition > 0 && mSelectedPosition >= itemCount)) {
                            // The size check skips a page whose adapter removePage has dropped.
                            // E.g. 16 items, selection 15, delete item 3: page 1 empties and is
                            // removed, itemCount is 15, selection becomes 14 on page 0.
                            int oldPage = getPageIndex(mSelectedPosition);
                            mSelectedPosition--;
                            int page = getPageIndex(mSelectedPosition);
                            if (oldPage != page && oldPage < mGridAdapters.size()) {
                                mGridAdapters.get(oldPage).setSelectedPosition(-1);
                            }
                            mGridAdapters.get(page).setSelectedPosition(mSelectedPosition - page * 15);
                        }

                        if (mOnGridItemDeleteListener != null) {
                            // Both positions are absolute.
                            mOnGridItemDeleteListener.onDelete(mDraggingPosition, selectedPosition);
                        }
                    }

                    if (mOnGridDragListener != null) {
                        // Unlike the other callbacks, this position is relative to the current
                        // page.
                        mOnGridDragListener.onDragEnd(mDraggingPosition - mCurrentPage * 15);
                    }

                    postDelayed(mRefreshTask, 600);
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only positions within this page's items change the selection.
                    if (position < mGridAdapters.get(mCurrentPage).getItems().size()) {
                        int oldPage = getPageIndex(mSelectedPosition);
                        // Clears the mark on the old page when the selection moves to another
                        // page.
                        if (oldPage != mCurrentPage) {
                            mGridAdapters.get(oldPage).setSelectedPosition(-1);
                        }
                        mSelectedPosition = mCurrentPage * 15 + position;
                        refreshSelectedMark();

                        if (mOnGridItemClickListener != null) {
                            mOnGridItemClickListener.onItemClick(mSelectedPosition);
                        }
                    }
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Vibrates 50 ms and enters edit mode at the pressed cell; the event counts as
                    // handled when no listener is set, otherwise the listener decides.
                    mVibrator.vibrate(50);
                    mGridViews.get(mCurrentPage).startEditMode(position);
                    return mOnGridItemLongClickListener == null || mOnGridItemLongClickListener.onItemLongClick(mCurrentPage * 15 + position);
                }
            });

            gridView.setOnStopAtEdgeListener(new DraggableGridView2.OnStopAtEdgeListener() {
                @Override
                public void onStopAtLeft() {
                    if (mCurrentPage > 0) {
                        // 必须先拿到值，不然后面mCurrentPage变掉了
                        DraggableGridView2 thisPage = mGridViews.get(mCurrentPage);
                        ProgramGridAdapter thisAdapter = mGridAdapters.get(mCurrentPage);
                        ProgramGridAdapter preAdapter = mGridAdapters.get(mCurrentPage - 1);

                        // Slot of the dragged item on this page.
                        Object draggingItem = thisAdapter.getItem(mDraggingPosition - mCurrentPage * 15);
                        thisPage.stopEditMode();
                        thisPage.endTouchEvents();
                        // Swap that keeps both page sizes: the dragged item leaves this page, the
                        // previous page's last item becomes this page's first, and the dragged
                        // item becomes the previous page's last.
                        thisAdapter.remove(draggingItem);
                        thisAdapter.add(0, preAdapter.getItem(preAdapter.getCount() - 1));
                        preAdapter.remove(preAdapter.getCount() - 1);
                        preAdapter.add(draggingItem);

                        mAddProgram.setBackgroundResource(R.drawable.add);
                        showDeleteAreaBG(false);

                        // After the switch the dragged item sits in slot 14 of the new page, e.g.
                        // absolute 17 becomes 14; onDragPositionChange moves the selection along
                        // and updates mDraggingPosition.
                        switchPage(mCurrentPage - 1);
                        onDragPositionChange(mDraggingPosition, mCurrentPage * 15 + 14);
                    }
                }

                @Override
                public void onStopAtRight() {
                    if (mCurrentPage < mPageCount - 1) {
                        // 必须先拿到值，不然后面mCurrentPage变掉了
                        DraggableGridView2 thisPage = mGridViews.get(mCurrentPage);
                        ProgramGridAdapter thisAdapter = mGridAdapters.get(mCurrentPage);
                        ProgramGridAdapter nextAdapter = mGridAdapters.get(mCurrentPage + 1);

                        Object draggingItem = thisAdapter.getItem(mDraggingPosition - mCurrentPage * 15);
                        thisPage.stopEditMode();
                        thisPage.endTouchEvents();
                        // Mirror of the left case: this page takes the next page's first item at
                        // its end, and the dragged item becomes the next page's first.
                        thisAdapter.remove(draggingItem);
                        thisAdapter.add(nextAdapter.getItem(0));
                        nextAdapter.remove(0);
                        nextAdapter.add(0, draggingItem);

                        mAddProgram.setBackgroundResource(R.drawable.add);
                        showDeleteAreaBG(false);

                        switchPage(mCurrentPage + 1);
                        // The dragged item now sits in slot 0 of the new page, e.g. absolute 17
                        // becomes 30.
                        onDragPositionChange(mDraggingPosition, mCurrentPage * 15);
                    }
                }
            });

            // All pages share one DraggingView.
            gridView.setDraggingView(mDraggingView);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mGridViews.add(gridView);
            mGridAdapters.add(adapter);
        }
    }

    /**
     * Keeps mSelectedPosition on the same item while another item moves from oldPosition to
     * newPosition. E.g. selection 5, item 2 moved to 7: items 3 to 7 shift back, so the selection
     * becomes 4; if item 5 itself moves, the selection follows it. The mark is then moved between
     * page adapters as needed.
     */
    private void onDragPositionChange(int oldPosition, int newPosition) {
        int oldSelectionPage = mSelectedPosition / 15;
        if (oldPosition == mSelectedPosition) {
            mSelectedPosition = newPosition; // 时刻跟随被拖的项目
        } else if (oldPosition < mSelectedPosition && mSelectedPosition <= newPosition) {
            mSelectedPosition--;
        } else if (oldPosition > mSelectedPosition && mSelectedPosition >= newPosition) {
            mSelectedPosition++;
        }
        int newSelectionPage = mSelectedPosition / 15;
        if (oldSelectionPage != newSelectionPage) {
            mGridAdapters.get(oldSelectionPage).setSelectedPosition(-1);
        }
        mGridAdapters.get(newSelectionPage).setSelectedPosition(mSelectedPosition - newSelectionPage * 15);

        mDraggingPosition = newPosition;
        if (mOnGridDragListener != null) {
            mOnGridDragListener.onPositionChange(oldPosition, newPosition, mSelectedPosition);
        }
    }

    private void showDeleteAreaBG(boolean show) {
        // Fades the delete area between alpha 0 and 0.5 over 300 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mDeleteArea, "alpha", show ? 0.0f : 0.5f, show ? 0.5f : 0.0f);
        alpha.setDuration(300);
        alpha.start();
    }

    /**
     * One 8 dp dot per page; the first is marked selected, the others get a 10 dp left gap.
     */
    private void initDots() {
        mDotsContainer.removeAllViews();
        int size = dip2px(8);
        for (int i = 0; i < mPageCount; i++) {
            View view = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.dot_selected);
            } else {
                view.setBackgroundResource(R.drawable.dot_normal);
                layoutParams.leftMargin = dip2px(10);
            }
            view.setLayoutParams(layoutParams);
            mDotsContainer.addView(view);
        }
    }

    private void refreshDots() {
        for (int i = 0; i < mDotsContainer.getChildCount(); i++) {
            if (mCurrentPage == i) {
                mDotsContainer.getChildAt(i).setBackgroundResource(R.drawable.dot_selected);
            } else {
                mDotsContainer.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * Indices at or past mPageCount are ignored. mCurrentPage is set right away, and the index
     * grid gets the new page's item count.
     */
    private void switchPage(int index) {
        if (index < mPageCount) {
            mViewPager.setCurrentItem(index);

            mCurrentPage = index;
            mIndexAdapter.set(mCurrentPage, mGridAdapters.get(index).getCount());
            refreshDots();
        }
    }

    public int dip2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to nearest, e.g. 10 dp at density 1.5 gives (int) 15.5 = 15.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_program) {
            if (mOnAddProgramListener != null) {
                mOnAddProgramListener.onAddProgram();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 1 at rest, 0 at the halfway point (offset 0.5), so the index grid fades out and back in
        // during a page change.
        mIndexContainer.setAlpha(Math.abs(2 * positionOffset - 1)); // 设置投影的渐变情况

        if (0.1 < positionOffset && positionOffset < 0.9) { // 限定发生改变的区间宽度，可根据实际情况调整
            if (positionOffset > 0.5) { // 向下一页滑动
                if (!overHalf) { // 防止重复设置
                    // position is the page on the left during a scroll, so past halfway the next
                    // page's count is shown.
                    mIndexAdapter.set(position + 1, mGridAdapters.get(position + 1).getCount());
                    overHalf = true;
                }
            } else { // 停留在当前页或者滑回当前页
                if (overHalf) {
                    mIndexAdapter.set(position, mGridAdapters.get(position).getCount());
                    overHalf = false;
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Final state after a page change: index count, current page and dots.
        mIndexAdapter.set(position, mGridAdapters.get(position).getCount());

        mCurrentPage = position;
        refreshDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setOnAddProgramListener(OnAddProgramListener onAddProgramListener) {
        mOnAddProgramListener = onAddProgramListener;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        mOnGridItemClickListener = onGridItemClickListener;
    }

    public void setOnGridItemLongClickListener(OnGridItemLongClickListener onGridItemLongClickListener) {
        mOnGridItemLongClickListener = onGridItemLongClickListener;
    }

    public void setOnGridItemDeleteListener(OnGridItemDeleteListener onGridItemDeleteListener) {
        mOnGridItemDeleteListener = onGridItemDeleteListener;
    }

    public void setOnGridDragListener(OnGridDragListener onGridDragListener) {
        mOnGridDragListener = onGridDragListener;
    }

    public void setGridAdapter(GridAdapter gridAdapter) {
        mGridAdapter = gridAdapter;
    }

    /**
     * Moves the pager to the page holding the selection, then shows the in-page mark, e.g.
     * selection 32 gives page 2, slot 2. Needs the pages built by mInitTask.
     */
    private void refreshSelectedMark() {
        int page = getPageIndex(mSelectedPosition);
        if (page != mCurrentPage) {
            switchPage(page);
        }
        ProgramGridAdapter adapter = mGridAdapters.get(page);
        if (adapter != null) {
            mIndexAdapter.set(mCurrentPage, adapter.getCount());
            adapter.setSelectedPosition(mSelectedPosition - page * 15);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        refreshSelectedMark();
    }

    public void setData(List<?> listData, int selectedPosition) {
        mListData = listData;
        mSelectedPosition = selectedPosition;

        // An empty list gives 0 pages.
        mPageCount = (int) Math.ceil(mListData.size() / 15.0);
        postDelayed(mInitTask, 500); //第一次进入界面，需要一点延迟才能获取到大小
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Takes an absolute position. Each later page passes its first item to the page before it,
     * through removeNextGridItem, so only the last page shrinks; a last page left empty is removed
     * unless it is page 0. E.g. 31 items, delete 3: page 0 takes item 15, page 1 takes item 30,
     * page 2 empties and goes.
     */
    public void removeGridItem(int position) {
        // 第1页...倒数第二页正常处理，即删掉被长按选择的item，然后往前挪，把下一页第一个往后面加
        int page = getPageIndex(position);
        ProgramGridAdapter adapter = mGridAdapters.get(page);
        if (adapter != null) {
            adapter.remove(position - page * 15);
            if (page != mPageCount - 1) { // 如果不是最后一页
                ProgramGridAdapter adapterNext = mGridAdapters.get(page + 1);
                adapter.add(adapterNext.getItem(0));

                removeNextGridItem(page + 1);
            } else {
                // The index grid is updated here only when the deletion was on the last page.
                mIndexAdapter.set(mCurrentPage, adapter.getCount());
                if (adapter.getCount() == 0) { // 最后一页删到没有了，直接删这一页
                    if (page > 0) {
                        removePage(page);
                    }
                }
            }
        }
    }

    /**
     * Recurses once per following page, ending at the last one.
     */
    private void removeNextGridItem(int page) {
        // 第2页...最后一页则是把删掉每一页的第一个，然后将下页也需要操作
        ProgramGridAdapter adapter = mGridAdapters.get(page);
        if (adapter != null) {
            adapter.remove(0);
            if (page != mPageCount - 1) { // 如果不是最后一页
                ProgramGridAdapter adapterNext = mGridAdapters.get(page + 1);
                adapter.add(adapterNext.getItem(0));

                removeNextGridItem(page + 1);
            } else {
                if (adapter.getCount() == 0) { // 最后一页删到没有了，直接删这一页
                    if (page > 0) {
                        removePage(page);
                    }
                }
            }
        }
    }

    /**
     * Callers shown pass only the last page, so the last dot is the one removed.
     */
    private void removePage(int index) {
        mPageCount--;
        mPagerAdapter.notifyDataSetChanged();
        mGridViews.remove(index);
        mGridAdapters.remove(index);
        mDotsContainer.removeViewAt(mDotsContainer.getChildCount() - 1);
    }

    private int getPageIndex(int position) {
        // Floor division, e.g. 29 gives page 1.
        return (int) Math.floor(position / 15.0);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mRefreshTask);
        removeCallbacks(mInitTask);
        super.onDetachedFromWindow();
    }

    /**
     * Pages are the prebuilt views in mGridViews. Returning POSITION_NONE makes
     * notifyDataSetChanged drop and rebuild every page, which removePage needs.
     */
    private class GridPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mGridViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnAddProgramListener {
        void onAddProgram();
    }

    public interface OnGridItemClickListener {
        void onItemClick(int position);
    }

    public interface OnGridItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    /**
     * position is absolute; selectedPosition is the selection before it was shifted for the
     * deletion.
     */
    public interface OnGridItemDeleteListener {
        void onDelete(int position, int selectedPosition);
    }

    public interface OnGridDragListener {
        void onDragStart(int position);

        void onDragEnd(int position);

        /**
         * Positions are absolute; newSelectedPosition is the selection after it followed the move.
         */
        void onPositionChange(int oldPosition, int newPosition, int newSelectedPosition);
    }

    public interface GridAdapter {
        /**
         * Fills one cell's holder from its item data.
         */
        void initItem(Object itemData, ProgramGridAdapter.ViewHolder viewHolder);
    }
}
