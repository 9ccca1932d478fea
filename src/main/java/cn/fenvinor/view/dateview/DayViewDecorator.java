package cn.fenvinor.view.dateview;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Allow decoration of date views. Things allowed: {@link DayViewFacade}
 *
 * 日期样式装饰
 */
public interface DayViewDecorator {

    /**
     * 日期是否需要配置该装饰
     */
    boolean shouldDecorate(final CalendarDay day);

    /**
     * 开始配置装饰
     */
    void decorate(final DayViewFacade view);

}
