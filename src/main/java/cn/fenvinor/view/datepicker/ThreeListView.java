/*
 * A base view of three side-by-side number wheels inflated from R.layout.date_picker_view, each a
 * CustomListView fed by its own WheelNumberAdapter, with two separator labels. Construction
 * inflates the layout, finds the views, subscribes to each list's scroll end and creates the
 * adapters. It then lets a subclass set their ranges through setupRanges and only afterwards
 * attaches them. When a list settles, onScrollEnd routes the adapter position to the matching
 * onXListScrolled hook. Subclasses override those hooks to store the value and call super, which
 * tells the OnDataChangeListener.
 */
package cn.fenvinor.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenvinor.view.R;

/**
 * 三列数字滚动选择控件
 */
public class ThreeListView extends FrameLayout
        implements CustomListView.OnScrollEndListener {

    /**
     * Protected so that subclasses can read values and move selections directly.
     */
    protected CustomListView firstList;
    protected CustomListView secondList;
    protected CustomListView thirdList;
    protected TextView firstSplit;
    protected TextView secondSplit;
    protected WheelNumberAdapter firstAdapter;
    protected WheelNumberAdapter secondAdapter;
    protected WheelNumberAdapter thirdAdapter;
    private OnDataChangeListener dataChangeListener;

    public interface OnDataChangeListener {
        void onDataChanged();
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        dataChangeListener = listener;
    }

    public ThreeListView(Context context) {
        super(context);
        initViews();
    }

    public ThreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ThreeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout must provide the five ids looked up below; a missing id yields null here.
        inflate(getContext(), R.layout.date_picker_view, this);
        firstSplit = (TextView) findViewById(R.id.txt_split_01);
        secondSplit = (TextView) findViewById(R.id.txt_split_02);
        firstList = (CustomListView) findViewById(R.id.list_view_01);
        secondList = (CustomListView) findViewById(R.id.list_view_02);
        thirdList = (CustomListView) findViewById(R.id.list_view_03);
        //监听滚动结束
        firstList.setOnScrollEndListener(this);
        secondList.setOnScrollEndListener(this);
        thirdList.setOnScrollEndListener(this);
        initAdapters();
        //设置取值范围
        setupRanges();
        // The adapters are attached only after setupRanges, so each list starts with its final
        // range.
        firstList.setAdapter(firstAdapter);
        secondList.setAdapter(secondAdapter);
        thirdList.setAdapter(thirdAdapter);
    }

    /**
     * 初始化列表Adapter
     */
    private void initAdapters() {
        firstAdapter = new WheelNumberAdapter(getContext());
        secondAdapter = new WheelNumberAdapter(getContext());
        thirdAdapter = new WheelNumberAdapter(getContext());
        float density = getContext().getResources().getDisplayMetrics().density;
        // 50 dp rounded to px: a density of 2.0 gives 100, 1.5 gives 75, and 2.625 gives 131.
        int itemHeight = (int) (50 * density + 0.5);
        firstAdapter.setItemHeight(itemHeight);
        secondAdapter.setItemHeight(itemHeight);
        thirdAdapter.setItemHeight(itemHeight);
    }

    /**
     * A hook run during construction, before subclass fields are initialized; the base version
     * leaves every range at 0..0.
     */
    protected void setupRanges() {

    }

    /**
     * 设置文字，如冒号、斜杠
     */
    public void setSplitText(String s) {
        firstSplit.setText(s);
        secondSplit.setText(s);
    }

    @Override
    public void onScrollEnd(AbsListView view, int centerPosition) {
        // Dispatches by identity against the three lists; any other sender is ignored.
        if (view == firstList) {
            onFirstListScrolled(centerPosition);
        } else if (view == secondList) {
            onSecondListScrolled(centerPosition);
        } else if (view == thirdList) {
            onThirdListScrolled(centerPosition);
        }
    }

    /**
     * Subclasses call this after storing their value, so the listener can read the new value.
     */
    protected void onFirstListScrolled(int centerPosition) {
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();
        }
    }

    protected void onSecondListScrolled(int centerPosition) {
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();
        }
    }

    protected void onThirdListScrolled(int centerPosition) {
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();
        }
    }

}
