/*
 * Shows animation styles from a caller-supplied AnimationStyleAdapter in a three-column grid and
 * returns the tapped index to the page that opened it. onEnter attaches the adapter, registers
 * this page as its selection listener, scrolls toward the currently selected entry and sets an
 * empty result. onStyleSelected then stores the index as the result and pops the page. While the
 * grid is being dragged or is settling, Glide image loading is paused, and it resumes once
 * scrolling stops.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.AnimationStyleAdapter;

import com.bumptech.glide.Glide;

/**
 * @类名或描述： 特技的选择界面
 */
public class PageGridPage extends ChildSettingPage implements AnimationStyleAdapter.OnStyleSelectedListener {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Context context;

    @Override
    public View createView(final Context context, ViewGroup container) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.recycleview_page, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_page);
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        setContentView(view);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... args) {
        // Does nothing unless the first argument is an AnimationStyleAdapter.
        if (args != null && args[0] != null && args[0] instanceof AnimationStyleAdapter) {
            final AnimationStyleAdapter adapter = (AnimationStyleAdapter) args[0];
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            scrollToItem(layoutManager, recyclerView, adapter.findSelectedPosition());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Dragging falls through to the settling case, so both states pause Glide and
                    // only the idle state resumes it; exceptions from Glide are printed and not
                    // rethrown.
                    switch (newState) {

                        /*
                        静止，没有滚动
                        */
                        case RecyclerView.SCROLL_STATE_IDLE:
                            try {
                                Glide.with(context).resumeRequests();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        /**
                        正在被外部拖拽,一般为用户正在用手指滚动
                        */
                        case RecyclerView.SCROLL_STATE_DRAGGING:

                            /**
                            自动滚动开始
                            */
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            try {
                                Glide.with(context).pauseRequests();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            Object extra = args.length >= 2 ? args[1] : null;
            // Sets result arguments with no values; onStyleSelected later replaces them with the
            // chosen index.
            setResultArgs();
        }
    }

    /**
     * Brings the given adapter position into view. Positions at or before the first visible item,
     * or past the last visible item, use scrollToPosition, while a position already on screen is
     * scrolled so that its row's top edge meets the grid's top. Example: with items 3 to 11
     * visible and position 5, child index 2 is taken and the grid scrolls by that child's top
     * offset.
     */
    private void scrollToItem(GridLayoutManager gridLayoutManager, RecyclerView recyclerView, int position) {
        int firstItem = gridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = gridLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = recyclerView.getChildAt(position - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
        }

    }

    @Override
    public void onStyleSelected(int index) {
        setResultArgs(index);
        // Closes this page after storing the tapped index as its result.
        pop();
    }
}
