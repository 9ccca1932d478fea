/*
 * Turns ThreeListView into a year/month/day picker with years 1970 to 2100 and a slash between the
 * columns. When the year or month column settles, it reads the new value, recomputes the days in
 * that month, shrinks the day column's range and moves the day selection, clamping the day if it
 * overflowed. The day column only stores its value. setDate runs the same steps from code, and
 * every scroll path ends in the base class, which notifies the data-change listener.
 */
package cn.fenvinor.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class DatePickerView extends ThreeListView {

    /**
     * These initializers run after ThreeListView's constructor, so they take effect after
     * setupRanges has already run; setupRanges must not rely on them.
     */
    private int year = 1970;
    private int month = 1;
    private int day = 1;
    private int maxDay = 31;

    public DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置年、月、日的范围
     */
    @Override
    protected void setupRanges() {
        // Called from the base constructor, after the adapters exist and before they are attached
        // to the lists.
        firstAdapter.setRange(1970, 2100);
        secondAdapter.setRange(1, 12);
        thirdAdapter.setRange(1, 31);
        setSplitText("/");
    }

    /**
     * 滑动年时，更新日的范围
     */
    @Override
    protected void onFirstListScrolled(int centerPosition) {
        // centerPosition is an adapter position; getValueAt folds it into the year range.
        year = firstAdapter.getValueAt(centerPosition);
        updateDayRange();
        // Reselects the stored, possibly clamped, day so the day column follows the new range.
        setDay(day);
        super.onFirstListScrolled(centerPosition);
    }

    /**
     * 滑动月时，更新日，并设置相应的范围
     */
    @Override
    protected void onSecondListScrolled(int centerPosition) {
        month = secondAdapter.getValueAt(centerPosition);
        updateDayRange();
        setDay(day);
        super.onSecondListScrolled(centerPosition);
    }

    @Override
    protected void onThirdListScrolled(int centerPosition) {
        day = thirdAdapter.getValueAt(centerPosition);
        super.onThirdListScrolled(centerPosition);
    }

    /**
     * Must run after year and month are set. It changes only maxDay, day and the day adapter, and
     * the caller moves the selection afterwards.
     */
    private void updateDayRange() {
        //根据指定的年月，获取当月日数
        maxDay = getDaysInMonth(year, month);
        if (day > maxDay) {
            //如果当前日数大于最大日数（例如选中31日的2月），需要将日数限制到最大值
            day = maxDay;
        }
        //更新日数范围
        thirdAdapter.setRange(1, maxDay);
        //通知数据改变，触发日数数据的重新加载
        thirdAdapter.notifyDataSetChanged();
    }

    /**
     * 获取指定的年月的日数
     */
    private int getDaysInMonth(int year, int month) {
        // Month values outside 1..12 fall through to the default of 30.
        int day = 30;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            case 2:
                // February has 29 days in 2000 and 2024, and 28 in 1900 and 2100.
                day = isLeapYear(year) ? 29 : 28;
                break;
        }
        return day;
    }

    /**
     * 判断指定年是否闰年
     */
    private boolean isLeapYear(int year) {
        // Gregorian rule: divisible by 4, except century years, which must also be divisible by
        // 400.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    @Override
    public void setSplitText(String s) {
        firstSplit.setText(s);
        secondSplit.setText(s);
    }

    /**
     * 程序设置初始日期
     */
    public void setDate(int year, int month, int day) {
        // Year and month go first so that updateDayRange sees both new values before the day is
        // placed. setYear and setMonth on their own do not touch the day range.
        setYear(year);
        setMonth(month);
        updateDayRange();
        setDay(day);
    }

    public void setYear(int year) {
        this.year = year;
        // The selection index is the year plus a fixed constant; the column shows whatever
        // getValueAt yields for that index, and the fading is refreshed at once.
        firstList.setSelection((year + 8583113));
        firstList.fadeAndFindCenter();
    }

    public void setMonth(int month) {
        this.month = month;
        secondList.setSelection((month + 786417));
        secondList.fadeAndFindCenter();
    }

    public void setDay(int day) {
        this.day = day;
        // The index mixes maxDay, a fixed multiplier and day, so it changes when the month length
        // changes; the row shown is what getValueAt yields for it.
        int index = ((maxDay * 0xFFFF) - 1) - 2 + day;
        thirdList.setSelection(index);
        //延迟刷新透明度
        thirdList.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fading runs about 10 ms later on the list's queue, rather than right away as
                // in setYear and setMonth.
                thirdList.fadeAndFindCenter();
            }
        }, 10);
    }

    /**
     * The getters return the last value stored by a settled scroll or a setter.
     */
    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
