/*
 * Builds both 44dp bars in code and keeps them in step with a ViewPager whose pages share indexes
 * with the menu models. setFirstMenuDatas rebuilds the whole first row from the models. A tap on a
 * title and a page change in the pager both call onFirstMenuSelected with the same item and index,
 * so callers must keep the models and fragments in the same order. setupViewPager must run first,
 * or setFragments and page jumps do nothing. updateTitle switches which bar is visible, and
 * isSecondPageShown reads that state back.
 */
package cn.fenvinor.huiduapp.ledart.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.ledart.entity.model.FirstMenuItemModel;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.SlideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu bar of the single-colour editor. The first bar lists the program and its areas (a selected
 * area shows a delete mark) and ends with an add button; each entry has the page of the same index
 * in the view pager. While a page shows one of its settings panels, the second bar replaces it
 * with a back mark, the panel's title and a subtitle.
 */
public class ScWidgetMenuViewGroup extends LinearLayout {

    /**
     * Opaque ARGB colours: the first for selected titles and the back and add marks, the second
     * for other titles.
     */
    private static final int SELECTED_COLOR = 0xFF0099FF;
    private static final int NORMAL_COLOR = 0xFF333333;

    public interface FirstMenuListener {
        void onFirstMenuSelected(FirstMenuItemModel menuData, int position);

        void onFirstMenuDelete(FirstMenuItemModel menuData, int position);

        void onAddClick();
    }

    public interface SecondMenuListener {
        void onSecondMenuClick();
    }

    /**
     * The children of this row do not line up with the model indexes, because delete marks and the
     * add button sit between and after the titles. Each click listener therefore captures its own
     * item and index.
     */
    private final LinearLayout firstItems;
    private final View firstBar;
    private final LinearLayout secondBar;
    private final TextView titleText;
    private final TextView actionText;
    /**
     * Both stay null until setupViewPager is called.
     */
    private ViewPager viewPager;
    private PageAdapter pageAdapter;
    /**
     * Starts empty, so a page change that comes before any data is loaded is ignored.
     */
    private List<FirstMenuItemModel> menuDatas = new ArrayList<>();
    private FirstMenuListener firstListener;
    private SecondMenuListener secondListener;

    public ScWidgetMenuViewGroup(Context context) {
        this(context, null);
    }

    public ScWidgetMenuViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        firstItems = new LinearLayout(context);
        firstItems.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(firstItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The scroll view itself is the first bar, so hiding it hides the whole scrolling row.
        firstBar = scrollView;
        addView(firstBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        secondBar = new LinearLayout(context);
        secondBar.setGravity(Gravity.CENTER_VERTICAL);
        secondBar.setVisibility(GONE);
        // The back mark has no listener of its own and a TextView is not clickable by default. A
        // tap on it therefore falls through to the second bar's listener, like a tap anywhere else
        // on that bar.
        secondBar.addView(label("\u2039", 26, SELECTED_COLOR), new LayoutParams(dp(44), LayoutParams.MATCH_PARENT));
        titleText = label("", 16, NORMAL_COLOR);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        secondBar.addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        actionText = label("", 14, 0xFF999999);
        actionText.setPadding(dp(12), 0, dp(12), 0);
        secondBar.addView(actionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        secondBar.setOnClickListener(v -> {
            if (secondListener != null) secondListener.onSecondMenuClick();
        });
        addView(secondBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
    }

    private int dp(float value) {
        // The result is truncated. For example, 44dp at density 2.625 gives 115.5, which becomes
        // 115 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView label(String text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** The pager shows the pages; turning it to another page selects that page's entry. */
    public void setupViewPager(FragmentManager fragmentManager, InputViewPager pager, List<SlideFragment> fragments) {
        viewPager = pager;
        pageAdapter = new PageAdapter(fragmentManager, fragments);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager may have more pages than there are menu entries; a page without an
                // entry is not reported.
                if (firstListener != null && position < menuDatas.size()) {
                    firstListener.onFirstMenuSelected(menuDatas.get(position), position);
                }
            }
        });
    }

    public void setFragments(List<SlideFragment> fragments) {
        if (pageAdapter != null) {
            // The list is copied, so later changes to the caller's list do not reach the pager
            // until this is called again. notifyDataSetChanged makes the pager call
            // getItemPosition for each fragment it holds.
            pageAdapter.fragments = new ArrayList<>(fragments);
            pageAdapter.notifyDataSetChanged();
        }
    }

    /** The pager keeps the position within its pages; a page change selects that page's entry. */
    public void setSettingsViewPagerSkipToPage(int position) {
        if (viewPager != null) {
            // false jumps straight to the page with no smooth scroll.
            viewPager.setCurrentItem(position, false);
        }
    }

    public void setFirstListener(FirstMenuListener listener) {
        firstListener = listener;
    }

    public void setSecondListener(SecondMenuListener listener) {
        secondListener = listener;
    }

    public void setFirstMenuDatas(List<FirstMenuItemModel> datas) {
        // A copy is kept, so the indexes used by the pager callback stay those of this call.
        menuDatas = new ArrayList<>(datas);
        firstItems.removeAllViews();
        for (int i = 0; i < menuDatas.size(); i++) {
            final FirstMenuItemModel item = menuDatas.get(i);
            final int position = i;
            TextView title = label(item.getTitle(), 15, item.isSelectedState() ? SELECTED_COLOR : NORMAL_COLOR);
            title.setTypeface(item.isSelectedState() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // A selected deletable title gets only 2dp on its right, so the × sits right next to
            // it.
            title.setPadding(dp(14), 0, item.isDeletable() && item.isSelectedState() ? dp(2) : dp(14), 0);
            title.setOnClickListener(v -> {
                if (firstListener != null) firstListener.onFirstMenuSelected(item, position);
            });
            firstItems.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            if (item.isDeletable() && item.isSelectedState()) {
                TextView delete = label("\u00d7", 18, Color.RED);
                delete.setPadding(dp(4), 0, dp(12), 0);
                delete.setOnClickListener(v -> {
                    if (firstListener != null) firstListener.onFirstMenuDelete(item, position);
                });
                firstItems.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // The add button is always appended last, so it shows even when the list is empty.
        TextView add = label("+", 22, SELECTED_COLOR);
        add.setPadding(dp(14), 0, dp(14), 0);
        add.setOnClickListener(v -> {
            if (firstListener != null) firstListener.onAddClick();
        });
        firstItems.addView(add, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isSecondPageShown() {
        return secondBar.getVisibility() == VISIBLE;
    }

    /** show: the second bar with title and subtitle replaces the first bar; false brings it back. */
    public void updateTitle(boolean show, boolean showSubtitle, String title, String subtitle) {
        secondBar.setVisibility(show ? VISIBLE : GONE);
        firstBar.setVisibility(show ? GONE : VISIBLE);
        // The title is set even when the bar is being hidden. A false showSubtitle clears the
        // subtitle instead of keeping the old one.
        titleText.setText(title);
        actionText.setText(showSubtitle ? subtitle : "");
    }

    public void setActionText(String text) {
        // This writes the subtitle whatever showSubtitle was last passed to updateTitle.
        actionText.setText(text);
    }

    /** Pages are told apart by their fragments' ids, so removing an area moves the later pages. */
    private static class PageAdapter extends FragmentPagerAdapter {
        /**
         * Replaced as a whole by setFragments rather than edited in place.
         */
        private List<SlideFragment> fragments;

        PageAdapter(FragmentManager fragmentManager, List<SlideFragment> fragments) {
            super(fragmentManager);
            this.fragments = new ArrayList<>(fragments);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds each fragment's tag from this id. If a fragment with
            // that tag already exists, it is reused instead of calling getItem.
            return fragments.get(position).getRandomId();
        }

        @Override
        public int getItemPosition(Object object) {
            // A fragment that is no longer in the list gets POSITION_NONE, so the pager removes
            // it. One that is still there moves to its new index.
            int index = fragments.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }
    }
}
