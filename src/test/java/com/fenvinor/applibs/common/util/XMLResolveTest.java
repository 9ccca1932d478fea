/*
 * Writes brightness and screen on/off schedules to XML files with XMLResolve and reads them back,
 * checking that the times of day survive the round trip. Each test works on a new file from the
 * TemporaryFolder rule, which JUnit deletes afterwards.
 */
package com.fenvinor.applibs.common.util;

import com.fenvinor.applibs.entity.model.BrightModel.BrightType;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel.CustomBrightItem;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel.TimeSwitchItemViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XMLResolveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Today's date at the given hour and minute, with seconds zeroed. Milliseconds keep their
     * current value, so only hours and minutes are compared.
     */
    private static Calendar at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    @Test
    public void luminancePeriodsComeBackSortedWithTheirLocalTimes() throws Exception {
        String path = folder.newFile("Luminance").getPath();
        BrightSettingsViewModel model = new BrightSettingsViewModel();
        model.setType(BrightType.ByTimePeriod);
        List<CustomBrightItem> items = new ArrayList<>();
        // Added out of time order (20:15 before 07:00) to show that getLuminance returns the
        // periods sorted by start time. The arguments are the enabled flag, the brightness percent
        // and two Calendar values.
        items.add(model.new CustomBrightItem(true, 30, at(20, 15), at(20, 15)));
        items.add(model.new CustomBrightItem(false, 90, at(7, 0), at(7, 0)));
        // The first argument is what getDefaultBright reads back, as the second round trip shows
        // with 55.
        model.setNetcardBrightInfo1(model.new NetcardBrightInfo(100, items));
        XMLResolve.wirteBrightToXml(path, model);

        BrightSettingsViewModel read = XMLResolve.getLuminance(path);
        assertEquals(BrightType.ByTimePeriod, read.getType());
        List<CustomBrightItem> periods = read.getNetcardBrightInfo1().getCustomBright();
        assertEquals(2, periods.size());
        assertEquals(7, periods.get(0).getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(90, periods.get(0).getBrightPrecent());
        assertFalse(periods.get(0).getIsEnable());
        assertEquals(20, periods.get(1).getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, periods.get(1).getStartTime().get(Calendar.MINUTE));

        // Switching the type to Default and rewriting the same file still carries the default
        // brightness, now 55.
        model.setType(BrightType.Default);
        model.getNetcardBrightInfo1().setPercent(55);
        XMLResolve.wirteBrightToXml(path, model);
        assertEquals(55, XMLResolve.getLuminance(path).getNetcardBrightInfo1().getDefaultBright());
    }

    @Test
    public void switchRangesKeepTheirTimesAndTheMasterSwitchTurnsThemOff() throws Exception {
        String path = folder.newFile("Switch").getPath();
        List<TimeSwitchItemViewModel> ranges = new ArrayList<>();
        // One range, enabled from 08:30 to 22:00. The arguments are its enabled flag, start and
        // end.
        ranges.add(new TimeSwitchItemViewModel(true, at(8, 30), at(22, 0)));
        XMLResolve.wirteSwitchScreenToXml(path, new TimeSwitchViewModel(true, ranges));

        TimeSwitchViewModel read = XMLResolve.getTimeswitchViewModel(path, new FullColorCard("FC"));
        assertTrue(read.getIsEnable());
        TimeSwitchItemViewModel range = read.getViewModels().get(0);
        assertEquals(8, range.getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, range.getStartTime().get(Calendar.MINUTE));
        assertEquals(22, range.getEndTime().get(Calendar.HOUR_OF_DAY));

        // With the master switch off, the range that was written enabled reads back disabled too,
        // so the master flag overrides each range's own flag.
        XMLResolve.wirteSwitchScreenToXml(path, new TimeSwitchViewModel(false, ranges));
        read = XMLResolve.getTimeswitchViewModel(path, new FullColorCard("FC"));
        assertFalse(read.getIsEnable());
        assertFalse(read.getViewModels().get(0).getIsEnable());
    }
}
