/*
 * Extends BrightModel with an overall percent and a list of timed brightness items, each an enable
 * flag, a Date and a percent. Each constructor chooses the BrightType passed to the superclass.
 * All but the type-and-percent constructor fill the list with three disabled items at the current
 * moment and 100 percent.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.BrightModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BrightSettingsViewModel extends BrightModel implements Serializable {

    private int percent;
    private List<BrightItemViewModel> viewModels;

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return this.percent;
    }

    public void setViewModels(List<BrightItemViewModel> viewModels) {
        this.viewModels = viewModels;
    }

    public List<BrightItemViewModel> getViewModels() {
        return this.viewModels;
    }

    public BrightSettingsViewModel() {
        super(BrightType.Default);

        List<BrightItemViewModel> viewModels = new ArrayList<>();
        viewModels.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));
        viewModels.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));
        viewModels.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));

        this.percent = 100;
        this.viewModels = viewModels;
    }

    /**
     * Leaves viewModels null, so getViewModels returns null for an instance built this way until
     * setViewModels is called.
     */
    public BrightSettingsViewModel(BrightType type, int percent) {
        super(type);
        this.percent = percent;
    }

    public BrightSettingsViewModel(Card card, BrightType type, int percent, List<BrightItemViewModel> viewModels) {
        super(type, card);
        this.percent = percent;
        this.viewModels = viewModels;
    }

    /**
     * Unlike the other card constructor, this one passes BrightType.Auto and always sets percent
     * to 100.
     */
    public BrightSettingsViewModel(Card card) {
        super(BrightType.Auto, card);
        ArrayList<BrightItemViewModel> list = new ArrayList<>();
        list.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));
        list.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));
        list.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));

        this.percent = 100;
        this.viewModels = list;
    }

    /**
     * Uses BrightType.Default and the given percent for the whole setting, while each of the three
     * items still starts at 100.
     */
    public BrightSettingsViewModel(Card card, int percent) {

        super(BrightType.Default, card);

        this.percent = percent;
        List<BrightItemViewModel> viewModels = new ArrayList<>();
        viewModels.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));
        viewModels.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));
        viewModels.add(new BrightItemViewModel(false, Calendar.getInstance().getTime(), 100));

        this.viewModels = viewModels;
    }

    /**
     * Not static, so each item holds a reference to the BrightSettingsViewModel that created it
     * and can only be built through one, and serializing an item also writes that enclosing model.
     * Items have no setters, so any change means building a new item.
     */
    public class BrightItemViewModel implements Serializable {

        private boolean isEnable;
        private Date time;
        private int percent;

        public BrightItemViewModel(boolean isEnable, Date time, int percent) {
            this.isEnable = isEnable;
            this.time = time;
            this.percent = percent;
        }

        public boolean getIsEnable() {
            return isEnable;
        }

        public Date getTime() {
            return time;
        }

        public int getPercent() {
            return percent;
        }
    }
}
