/*
 * Extends TimeSwitchModel with a list of on/off time windows, each an enable flag plus a start and
 * end Calendar. The no-argument constructor fills four disabled windows at midnight; the other
 * constructors either take a list or leave it null. getViewModels creates an empty list on first
 * use, so callers never get null from it, and addItem goes through it for the same reason.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Deprecated
public class TimeSwitchViewModel extends TimeSwitchModel implements Serializable {

    List<TimeSwitchItemViewModel> viewModels;

    public TimeSwitchViewModel(boolean isEnable, List<TimeSwitchItemViewModel> viewModels) {

        super(isEnable);

        this.viewModels = viewModels;
    }

    /**
     * Leaves the window list null until getViewModels or setViewModels is called.
     */
    public TimeSwitchViewModel(Card card, boolean isEnable) {

        super(card, isEnable);
    }

    /**
     * The Calendar holds today's date at hour 0 and minute 0, with seconds and milliseconds left
     * at their current values. Each item gets its own clones, so changing one window's time does
     * not move the others.
     */
    public TimeSwitchViewModel() {
        viewModels = new ArrayList<>(4);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);

        TimeSwitchItemViewModel viewModel1 = new TimeSwitchItemViewModel(false, (Calendar) cal.clone(), (Calendar) cal.clone());

        TimeSwitchItemViewModel viewModel2 = new TimeSwitchItemViewModel(false, (Calendar) cal.clone(), (Calendar) cal.clone());

        TimeSwitchItemViewModel viewModel3 = new TimeSwitchItemViewModel(false, (Calendar) cal.clone(), (Calendar) cal.clone());

        TimeSwitchItemViewModel viewModel4 = new TimeSwitchItemViewModel(false, (Calendar) cal.clone(), (Calendar) cal.clone());


        viewModels.add(viewModel1);
        viewModels.add(viewModel2);
        viewModels.add(viewModel3);
        viewModels.add(viewModel4);
    }

    public List<TimeSwitchItemViewModel> getViewModels() {

        if (viewModels == null) {
            viewModels = new ArrayList<>();
        }

        return viewModels;
    }

    public void setViewModels(List<TimeSwitchItemViewModel> viewModels) {

        if (this.viewModels == null) {
            this.viewModels = new ArrayList<>();
        }
        // The given list replaces the current one by reference; passing null makes the next
        // getViewModels call start a new empty list.
        this.viewModels = viewModels;
    }

    public static class TimeSwitchItemViewModel implements Serializable {
        private boolean isEnable = false;
        private Calendar startTime;
        private Calendar endTime;

        public TimeSwitchItemViewModel(boolean isEnable, Calendar startTime, Calendar endTime) {

            this.isEnable = isEnable;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public boolean getIsEnable() {
            return isEnable;
        }

        public Calendar getStartTime() {
            return startTime;
        }

        public Calendar getEndTime() {
            return endTime;
        }

        public void setEnable(boolean enable) {

            this.isEnable = enable;
        }

        public void setStartTime(Calendar startTime) {

            this.startTime = startTime;
        }

        public void setEndTime(Calendar endTime) {

            this.endTime = endTime;
        }
    }

    public void addItem(TimeSwitchItemViewModel model) {
        // contains uses equals, which TimeSwitchItemViewModel does not override, so only the same
        // instance counts as present; two separate items with equal fields are both added.
        if (!getViewModels().contains(model)) {
            getViewModels().add(model);
        }
    }
}
