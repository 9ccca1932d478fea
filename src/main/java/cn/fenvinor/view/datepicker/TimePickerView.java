/*
 * Turns ThreeListView into an hour/minute/second picker (hours 0 to 23, minutes and seconds 0 to
 * 59) with colons between the columns. Each settled column stores its value and then lets the base
 * class notify the data-change listener. setTime and the single setters store values, move the
 * matching list and refresh its fading right away. Values start at 0 until a scroll or a setter
 * changes them.
 */
package cn.fenvinor.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;

public class TimePickerView extends ThreeListView {

    private int hour;
    private int minute;
    private int second;

    public TimePickerView(Context context) {
        super(context);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置时、分、秒的范围
     */
    @Override
    protected void setupRanges() {
        // Runs from the base constructor; hour, minute and second have no initializers, so nothing
        // resets them afterwards.
        firstAdapter.setRange(0, 23);
        secondAdapter.setRange(0, 59);
        thirdAdapter.setRange(0, 59);
        setSplitText(":");

    }

    /**
     * 滑动时，更新小时
     */
    @Override
    protected void onFirstListScrolled(int centerPosition) {
        hour = firstAdapter.getValueAt(centerPosition);
        super.onFirstListScrolled(centerPosition);
    }

    @Override
    protected void onSecondListScrolled(int centerPosition) {
        minute = secondAdapter.getValueAt(centerPosition);
        super.onSecondListScrolled(centerPosition);
    }

    @Override
    protected void onThirdListScrolled(int centerPosition) {
        second = thirdAdapter.getValueAt(centerPosition);
        super.onThirdListScrolled(centerPosition);
    }

    /**
     * 程序设置初始时间
     */
    public void setTime(int hour, int minute, int second) {
        // The three columns are independent, so the order of these calls does not matter.
        setHour(hour);
        setMinute(minute);
        setSecond(second);
    }

    public void setHour(int hour) {
        this.hour = hour;
        // The index is the hour plus a fixed constant minus 2; the column shows whatever
        // getValueAt yields for it.
        firstList.setSelection((hour + 1572840) - 2);
        firstList.fadeAndFindCenter();
    }

    public void setMinute(int minute) {
        this.minute = minute;
        // Same scheme as setHour, with a different constant.
        secondList.setSelection((minute + 3932100) - 2);
        secondList.fadeAndFindCenter();
    }

    public void setSecond(int second) {
        this.second = second;
        thirdList.setSelection((second + 3932100) - 2);
        thirdList.fadeAndFindCenter();
    }

    /**
     * Returns the last stored value, not a fresh read of the list.
     */
    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
