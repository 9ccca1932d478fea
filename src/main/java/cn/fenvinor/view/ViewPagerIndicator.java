/*
 * Lays out a row of equal-width tabs and draws a small rounded triangle marker along the bottom
 * edge. Each tab gets a fixed width of the screen width divided by visibleTabCount, whether it
 * comes from XML in onFinishInflate or from setTabItemTitles. The triangle's size is converted
 * from dp at construction, then capped and positioned when the view's size changes, and drawn in
 * dispatchDraw at startX plus scrollOffset. A tab click reports the tab index to the
 * OnTabClickListener and, when a ViewPager is attached, selects that page.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ViewPagerIndicator extends LinearLayout {

    //可见tab数量
    private int visibleTabCount;
    //三角形画笔
    private Paint paint;
    //三角形开始坐标
    private int startX;
    //字体颜色
    private int normalTextColor = 0x99ffffff;
    //高亮字体颜色
    private int highlightTextColor = 0xffffffff;
    private Path trianglePath;
    private List<String> titles;
    private ViewPager viewPager;
    private int scrollOffset;
    public OnPageChangeListener onPageChangeListener;
    private Context context;
    public OnTabClickListener onTabClickListener;

    //三角形宽高
    private int triangleWidth = 15;
    private int triangleHeight = 8;
    /**
     * Integer division comes first: a 1080 px screen gives 360 * (1/6), a cap of 60 px. This
     * initializer runs after the LinearLayout constructor, so getContext is already available.
     */
    private final int maxTriangleWidth = (int) (getScreenWidth() / 3 * (1.0f / 6));

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        // The count defaults to 2 and negative values fall back to 2; it is read before the
        // TypedArray is recycled.
        visibleTabCount = typedArray.getInt(R.styleable.ViewPagerIndicator_visible_tab_count, 2);

        if (visibleTabCount < 0) {
            visibleTabCount = 2;
        }
        typedArray.recycle();

        //设置画笔样式
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#66333333"));
        paint.setStyle(Paint.Style.FILL);
        // CornerPathEffect(3) rounds the triangle's corners with a 3 px radius.
        paint.setPathEffect(new CornerPathEffect(3));

        // The triangle size is turned from dp into pixels here, once, as the setters store pixels.
        triangleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triangleWidth, context.getResources().getDisplayMetrics());
        triangleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triangleHeight, context.getResources().getDisplayMetrics());
    }


    //在子View之前把三角形画在底部
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The origin moves to the bottom edge and the path extends into negative y, so the
        // triangle sits inside the view; drawing it before super.dispatchDraw lets the tab views
        // paint over it.
        canvas.translate(startX + scrollOffset, getHeight()); //移动到底部
        canvas.drawPath(trianglePath, paint);
        canvas.restore();

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Capped after the dp conversion made at construction; startX then centres the triangle
        // under the first tab, e.g. w 1080, 3 tabs, width 45 gives 180 - 22 = 158.
        triangleWidth = Math.min(maxTriangleWidth, triangleWidth);

        //初始偏移量
        startX = w / visibleTabCount / 2 - triangleWidth / 2;

        //初始化三角形
        updateTriangle();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Weight 0 keeps the fixed width from being shared out by LinearLayout; the cast assumes
        // the children are direct children of this LinearLayout.
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.weight = 0;
            // Uses the screen width rather than the view's width: 3 visible tabs on a 1080 px
            // screen are 360 px each, and any further tabs extend past the edge.
            params.width = getScreenWidth()/visibleTabCount;
            view.setLayoutParams(params);
        }

        bindTabClickListeners();
    }

    private int getScreenWidth() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    //初始化三角形
    private void updateTriangle() {
        trianglePath = new Path();
        // The base runs along y = 0 from 0 to the width, and the apex sits at half the width,
        // height minus 2 above it: width 45 and height 24 put the apex at (22, -22).
        trianglePath.moveTo(0, 0);
        trianglePath.lineTo(triangleWidth, 0);
        trianglePath.lineTo(triangleWidth/2, -triangleHeight + 2); //2 because a little indent
        trianglePath.close();

    }

    private View createTab(String title) {
        TextView tv = new TextView(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Uses the same width rule as XML tabs, so tabs added in code match them.
        params.width = getScreenWidth()/visibleTabCount;
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); //设置字体大小
        tv.setTextColor(normalTextColor);
        tv.setLayoutParams(params);

        return tv;
    }

    public void setmTriangleWidth(int mTriangleWidth) {
        // The path is rebuilt only in onSizeChanged, so a new width shows, and is re-capped, only
        // after the next size change.
        this.triangleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTriangleWidth, context.getResources().getDisplayMetrics());
    }

    public void setmTriangleHeight(int mTriangleHeight) {
        this.triangleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTriangleHeight, context.getResources().getDisplayMetrics());
    }

    public void setmNormalColorText(int mTriangleNormalColorText) {
        this.normalTextColor = mTriangleNormalColorText;
    }

    public void setmHighlightColorText(int mTriangleHightlightColor) {
        this.highlightTextColor = mTriangleHightlightColor;
    }


    public void setTabItemTitles(List<String> titles) {
        // A null or empty list is ignored and the existing tabs stay; otherwise all children are
        // replaced and click listeners are bound again.
        if (titles != null && titles.size() > 0) {
            removeAllViews(); //先移除已经存在的
            this.titles = titles;
            for (int i = 0; i < this.titles.size(); i++) {
                addView(createTab(this.titles.get(i)));
            }
            bindTabClickListeners();
        }
    }

    public void setVisibleTabCount(int visibleTabCount) {
        // Affects the widths of tabs created afterwards and startX at the next size change, so
        // call it before setTabItemTitles.
        this.visibleTabCount = visibleTabCount;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }


    private void bindTabClickListeners() {

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            View view = getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The callback runs before the page change, and each step runs only when its
                    // target is set.
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(position);
                    }

                    if (viewPager != null) {
                        viewPager.setCurrentItem(position); //当前item设置为点击选中的item
                    }
                }
            });
        }
    }


    public interface OnPageChangeListener {
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }
}
