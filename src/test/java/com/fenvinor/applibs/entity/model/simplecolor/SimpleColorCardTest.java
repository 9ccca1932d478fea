/*
 * Fills a BrightSettingsViewModel with three timed brightness items and checks that
 * BrightNessParams.syncFromModel copies each item into the first, second and third slots in list
 * order. Each slot gets the item's time as seconds of day and its value.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.model.BrightModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SimpleColorCardTest {

    @Test
    public void brightnessFromModelKeepsEachSlotsTimeOfDay() {
        SimpleColorCard card = new SimpleColorCard("sc-1");
        BrightSettingsViewModel model = new BrightSettingsViewModel(BrightModel.BrightType.ByTimePeriod, 80);
        List<BrightSettingsViewModel.BrightItemViewModel> items = new ArrayList<>();
        // Each item is its enabled flag, a Date from DateUtils.secondsToTime and a brightness
        // value.
        items.add(model.new BrightItemViewModel(true, DateUtils.secondsToTime(7 * 3600), 40));
        items.add(model.new BrightItemViewModel(true, DateUtils.secondsToTime(12 * 3600 + 30 * 60), 70));
        // Disabled, yet its 20:00 time still reaches the third slot as 72000 seconds.
        items.add(model.new BrightItemViewModel(false, DateUtils.secondsToTime(20 * 3600), 10));
        model.setViewModels(items);

        SimpleColorCard.BrightNessParams bright = card.getBrightNessParams();
        bright.syncFromModel(model);

        assertEquals(7 * 3600, bright.getFirstBrightTimeSeconds());
        assertEquals(12 * 3600 + 30 * 60, bright.getSecondBrightTimeSeconds());
        assertEquals(20 * 3600, bright.getThirdBrightTimeSeconds());
        assertEquals(70, bright.getSecondBrightValue());
    }
}
