/*
 * Builds a horizontal settings panel for one program area. Based on the area's type, it inflates a
 * layout and creates an ordered list of setting pages for that type. It then links the layout's
 * tab menu to a ViewPager that shows those pages. When the tab items are narrower than half the
 * display width, they are stretched to fill it, and each item's x offset and width are recorded.
 * The cursor image and the tab scroll position are updated from these records on every page
 * change. Image-add and text-edit callbacks from the first page are passed on to the listeners set
 * on this view.
 */
package cn.fenvinor.simplecolorprogram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationSettingView extends LinearLayout {
    private Context mContext;

    /**
     * Points to this same view. It is set only when a program area is given, and initView adds the
     * inflated content through it.
     */
    private OperationSettingView mOperationSettingView;
    private ProgramArea mProgramArea;
    private CustomAreaView mCustomAreaView;

    private List<View> mPageList;
    private ImageView mCursor; // 作为动画效果的图片
    private int mCurrIndex = 0; //当前页码
    private int mScreenWidth; // 屏幕的宽度
    /**
     * Sum of the menu items' natural widths. It is built once in initView and only compared with
     * mScreenWidth to decide whether items are stretched.
     */
    private int mTotalWidth = 0; // 菜单总长度
    /**
     * One map per menu item, in menu order, with Integer values under "width" and "x". List index
     * equals page index, so onPageSelected can look up both the old and the new page.
     */
    private List<Map<String, Object>> mPositions; // 动画起始和终止坐标记录
    private CustomViewPager mViewPager;

    /**
     * Both levels are passed only to the clock style page.
     */
    private int mColorLevel;
    private int mGrayLevel;

    private LinearLayout mMenu;
    private View mContentView;

    public interface OnImageAddListener {
        public void imageAdd(final int requestCode, final PictureBasicSettingView pictureBasicSettingView);
    }
    /**
     * Stays null until set. The forwarding callback in loadPictureSettingView checks for null, so
     * image-add events are dropped if no listener is set.
     */
    private OnImageAddListener mOnImageAddListener;
    public void setOnImageAddListener(OnImageAddListener onImageAddListener) {
        mOnImageAddListener = onImageAddListener;
    }

    public interface OnTextEditListener {
        public void onTextEdit(final int requestCode, final TextContentSettingView textContentSettingView, final TextArea textArea);
    }
    private OnTextEditListener mOnTextEditListener;
    public void setOnTextEditListener(OnTextEditListener onTextEditListener) {
        mOnTextEditListener = onTextEditListener;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param programArea 区域控件
     * @param customAreaView view
     * @param colorLevel 颜色等级
     * @param grayLevel 灰度等级
     */
    @SuppressLint("InflateParams")
    public OperationSettingView(Context context, ProgramArea programArea, CustomAreaView customAreaView, int colorLevel, int grayLevel) {
        super(context);
        mContext = context;
        mProgramArea = programArea;
        mCustomAreaView = customAreaView;
        // With a null program area nothing is inflated and the view stays empty. Every later
        // method relies on the fields set in this branch.
        if(mProgramArea != null) {
            setOrientation(HORIZONTAL);
            mOperationSettingView = this;
            mColorLevel = colorLevel;
            mGrayLevel = grayLevel;
            initView();
        }
    }

    /**
     * 初始化view
     */
    @SuppressLint("InflateParams")
    private void initView() {
        mPageList = new ArrayList<>();

        //初始化内容的View
        switch (mProgramArea.type) {
            // Each loader inflates its layout and, as a side effect, appends its pages to
            // mPageList. The page order must match the order of the tabs in the inflated menu.
            case ProgramArea.AREA_TYPE_IMAGE: // 图片
                mContentView = loadPictureSettingView();
                break;
            case ProgramArea.AREA_TYPE_TEXT: // 文本
                mContentView = loadTextSettingView();
                break;
            case ProgramArea.AREA_TYPE_CLOCK: // 时钟
                mContentView = loadClockSettingView();
                break;
        }

        // 设置菜单宽度
        mMenu = (LinearLayout)mContentView.findViewById(R.id.menu);
        // The tabs are linked only when there is exactly one menu child per page and at least one
        // page. Otherwise the content is never added and the panel shows nothing.
        if(mMenu.getChildCount() == mPageList.size() && mPageList.size() != 0) {
            for(int i = 0; i < mMenu.getChildCount(); ++i) {
                View subView = mMenu.getChildAt(i);
                subView.setOnClickListener(new OnItemClick(i));
                // A measure spec of 0 means UNSPECIFIED, so each item reports its natural width
                // without any parent limit.
                subView.measure(0, 0);
                mTotalWidth += subView.getMeasuredWidth();
            }

            mCursor = (ImageView) mContentView.findViewById(R.id.cursor);
            // 获取屏幕分辨率
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // Half the display width is treated as the visible width of the tab strip. Stretching,
            // cursor placement and scroll checks all use it.
            mScreenWidth = width/2;

            // 计算坐标
            mPositions = new ArrayList<>();
            int xStart = 0;
            // When the tabs are narrower than the strip, the spare width is shared among them with
            // integer division. For example, with 540 available, 410 used and 4 pages, each tab
            // gets 32 extra and 2 pixels are left over. Each x value is the sum of the widths
            // before it.
            if(mTotalWidth < mScreenWidth) {
                //计算每个的平均宽度
                int avgWidth = (mScreenWidth - mTotalWidth) / mPageList.size();
                for (int i = 0; i < mMenu.getChildCount(); ++i) {
                    View subView = mMenu.getChildAt(i);
                    subView.measure(0, 0);
                    int itemWidth = subView.getMeasuredWidth() + avgWidth;
                    ViewGroup.LayoutParams params = subView.getLayoutParams();
                    params.width = itemWidth;
                    subView.setLayoutParams(params);
                    Map<String, Object> position = new HashMap<>();
                    position.put("width", itemWidth);
                    position.put("x", xStart);
                    mPositions.add(position);
                    xStart += itemWidth;
                }
            } else {
                // When the tabs are wider than the strip, natural widths are kept and the strip
                // scrolls, so x values can go past mScreenWidth.
                for(int i = 0; i < mMenu.getChildCount(); ++i) {
                    View subView = mMenu.getChildAt(i);
                    subView.measure(0, 0);
                    Map<String, Object> position = new HashMap<>();
                    position.put("width", subView.getMeasuredWidth());
                    position.put("x", xStart);
                    mPositions.add(position);
                    xStart += subView.getMeasuredWidth();
                }
            }

            // mCurrIndex is still 0 here, so the cursor takes the first tab's width. It is shifted
            // by that tab's x, which is always 0.
            Map<String, Object> position = mPositions.get(mCurrIndex);
            ViewGroup.LayoutParams cursorParams = mCursor.getLayoutParams();
            cursorParams.width = (Integer) position.get("width");
            mCursor.setLayoutParams(cursorParams);
            Matrix matrix = new Matrix();
            matrix.postTranslate((Integer) position.get("x"), 0);
            mCursor.setImageMatrix(matrix);

            mViewPager = (CustomViewPager) mContentView.findViewById(R.id.viewPage);
            // The adapter and listener are attached only after mPositions is filled, because
            // onPageSelected reads it.
            mViewPager.setAdapter(new CustomPagerAdapter());
            mViewPager.setOnPageChangeListener(new OnPageChangedListener());
            mOperationSettingView.addView(mContentView);
        }
    }

    @SuppressLint("InflateParams")
    private View loadPictureSettingView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View contentView = layoutInflater.inflate(R.layout.pictrue_main, null);

        // The first page's image-add event is forwarded unchanged, with the same request code and
        // page, to this view's listener.
        View pictureBasicSettingView = new PictureBasicSettingView(mContext, mProgramArea, contentView, mCustomAreaView);
        ((PictureBasicSettingView)pictureBasicSettingView).setOnImageAddListener(new PictureBasicSettingView.OnImageAddListener() {
            @Override
            public void imageAdd(final int requestCode, final PictureBasicSettingView pictureBasicSettingView) {
                if(mOnImageAddListener != null) {
                    mOnImageAddListener.imageAdd(requestCode, pictureBasicSettingView);
                }
            }
        });
        // Every page receives the same inflated content view and custom area view as the others.
        View pictureBorderSettingView = new PictureBorderSettingView(mContext, mProgramArea, contentView, mCustomAreaView);
        View pictureBackgroundSettingView = new PictureBackgroundSettingView(mContext, mProgramArea, contentView, mCustomAreaView);

        mPageList.add(pictureBasicSettingView);
        mPageList.add(pictureBorderSettingView);
        mPageList.add(pictureBackgroundSettingView);

        return contentView;
    }

    @SuppressLint("InflateParams")
    private View loadTextSettingView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View contentView = layoutInflater.inflate(R.layout.text_main, null);

        View textContentSettingView = new TextContentSettingView(mContext, mProgramArea, contentView, mCustomAreaView);
        ((TextContentSettingView)textContentSettingView).setOnTextEditListener(new TextContentSettingView.OnTextEditListener() {
            @Override
            public void onTextEdit(final int requestCode, final TextContentSettingView textContentSettingView, final TextArea textArea) {
                if(mOnTextEditListener != null) {
                    mOnTextEditListener.onTextEdit(requestCode, textContentSettingView, textArea);
                }
            }
        });
        View textEffectsSettingView = new TextEffectsSettingView(mContext, mProgramArea, contentView, mCustomAreaView);
        View pictureBorderSettingView = new PictureBorderSettingView(mContext, mProgramArea, contentView, mCustomAreaView);
        View pictureBackgroundSettingView = new PictureBackgroundSettingView(mContext, mProgramArea, contentView, mCustomAreaView);

        mPageList.add(textContentSettingView);
        mPageList.add(textEffectsSettingView);
        mPageList.add(pictureBorderSettingView);
        mPageList.add(pictureBackgroundSettingView);

        return contentView;
    }
    /**
     * Clock pages follow the same pattern as the text pages, but the style page also receives the
     * color and gray levels.
     */
    @SuppressLint("InflateParams")
    private View loadClockSettingView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View contentView = layoutInflater.inflate(R.layout.clock_main, null);

        View clockBasicSettingView = new ClockBasicSettingView(mContext, mProgramArea, contentView, mCustomAreaView);
        View clockStyleSettingView = new ClockStyleSettingView(mContext, mProgramArea, contentView, mCustomAreaView, mColorLevel, mGrayLevel);
        View pictureBorderSettingView = new PictureBorderSettingView(mContext, mProgramArea, contentView, mCustomAreaView);
        View pictureBackgroundSettingView = new PictureBackgroundSettingView(mContext, mProgramArea, contentView, mCustomAreaView);

        mPageList.add(clockBasicSettingView);
        mPageList.add(clockStyleSettingView);
        mPageList.add(pictureBorderSettingView);
        mPageList.add(pictureBackgroundSettingView);

        return contentView;
    }

    /**
     * 自定义适配器
     */
    private class CustomPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageList.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page views themselves serve as the adapter keys, so a view matches only the
            // object returned for it.
            return arg0 == arg1;
        }
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        /**
         * mPageList holds every page view for the life of this panel, so a destroyed page is
         * re-added later as the same instance with its state intact.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mPageList.get(arg1));
        }
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mPageList.get(arg1));
            // Returns the page view itself as its key, which isViewFromObject compares by
            // identity.
            return mPageList.get(arg1);
        }
    }

    /**
     * 页卡切换监听
     */
    private class OnPageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        @Override
        public void onPageSelected(int index) {
            // Selecting the page already shown does nothing, so no zero-distance animation or
            // scroll runs.
            if(index == mCurrIndex) {
                return;
            }
            Map<String, Object> fromItem = mPositions.get(mCurrIndex);
            Map<String, Object> toItem = mPositions.get(index);
            HorizontalScrollView tabs = (HorizontalScrollView)mContentView.findViewById(R.id.tabs);
            int scrollX = tabs.getScrollX();
            int itemX = (Integer)toItem.get("x");
            int itemWidth = (Integer)toItem.get("width");
            // When moving right, the strip scrolls if the target tab's right edge is past the
            // visible area or the whole tab is left of it. The scroll puts the tab's left edge at
            // the strip's left. For example, with scrollX 0, width 540, x 500 and tab width 120:
            // 620 > 540, so the strip scrolls to 500.
            if(mCurrIndex < index) {
                if((itemX + itemWidth - scrollX) > mScreenWidth || scrollX > (itemX + itemWidth)) {
                    int newScrollX = itemX;
                    // The scroll is animated over 100 ms with a tick every 10 ms.
                    ScrollViewCountDownTimer scrollViewCountDownTimer = new ScrollViewCountDownTimer(tabs, newScrollX, 100, 10);
                    scrollViewCountDownTimer.start();
                }
            } else {
                // When moving left, the strip scrolls if the target tab starts left of the visible
                // area or beyond its right edge. The scroll puts the tab's right edge at the
                // strip's right. For example, with scrollX 600, x 500 and tab width 120: 500 <
                // 600, so the new scroll is 500 + 120 - 540 = 80.
                if(scrollX > itemX || itemX > (mScreenWidth + scrollX)) {
                    int newScrollX = itemX + itemWidth - mScreenWidth;
                    ScrollViewCountDownTimer scrollViewCountDownTimer = new ScrollViewCountDownTimer(tabs, newScrollX, 100, 10);
                    scrollViewCountDownTimer.start();
                }
            }

            int formXPosition = (Integer)fromItem.get("x");
            int toXPosition = (Integer)toItem.get("x");
            // The cursor's base offset is the first tab's x, which is 0, so the animation's from
            // and to values are absolute tab positions. fillAfter keeps the cursor at the new tab
            // once the animation ends.
            Animation animation = new TranslateAnimation(formXPosition, toXPosition, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            mCursor.startAnimation(animation);
            // The width changes at once, before the slide finishes.
            ViewGroup.LayoutParams cursorParams = mCursor.getLayoutParams();
            cursorParams.width = (Integer) toItem.get("width");
            mCursor.setLayoutParams(cursorParams);
            // Every menu child is cast to TextView. Only the selected tab gets the current-tab
            // color, and all the others are reset.
            for(int i = 0; i < mMenu.getChildCount(); ++i) {
                TextView subView = (TextView)mMenu.getChildAt(i);
                if(index == i) {
                    subView.setTextColor(mContext.getResources().getColor(R.color.tabs_text_current));
                } else {
                    subView.setTextColor(mContext.getResources().getColor(R.color.tabs_text));
                }
            }
            // mCurrIndex is updated last, so the lookups above still read the previous page as the
            // starting point.
            mCurrIndex = index;
        }
    }

    /**
     * Clicking a tab only changes the pager's page. The cursor, scrolling and colors then follow
     * through onPageSelected, as with a swipe.
     */
    private class OnItemClick implements View.OnClickListener {
        private int mIndex;
        public OnItemClick(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(mIndex);
        }
    }

    /**
     * Moves a tab strip to a target scroll position in small steps over the timer's total time,
     * then sets the exact value at the end.
     */
    private class ScrollViewCountDownTimer extends CountDownTimer {
        private HorizontalScrollView mTabs;
        private int mNewScrollX;
        public ScrollViewCountDownTimer(HorizontalScrollView tabs, int newScrollX, long totalTime, long oneTime) {
            super(totalTime, oneTime);
            mTabs = tabs;
            mNewScrollX = newScrollX;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick scrolls to the target minus the milliseconds left, so the strip nears the
            // target from the left by about 1 pixel per millisecond. For example, with target 500
            // and 60 ms left, it scrolls to 440.
            mTabs.scrollTo((int)(mNewScrollX - millisUntilFinished), 0);
        }

        @Override
        public void onFinish() {
            // Ticks may not land exactly on zero remaining time, so the finish call puts the strip
            // exactly at the target.
            mTabs.scrollTo(mNewScrollX, 0);
        }
    }
}
