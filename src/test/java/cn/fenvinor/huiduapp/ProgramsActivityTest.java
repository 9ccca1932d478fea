package cn.fenvinor.huiduapp;

import android.content.Intent;
import android.widget.ListView;

import com.fenvinor.applibs.common.util.ProgramListHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.view.ButtonGroup;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.await;
import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old program list shows the kept programs, opens one in its editor and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsActivityTest {

    private static void keep(ProgramListHelper helper, String id, String name) {
        ProgramListHelper.ProgramConfig program = helper.new ProgramConfig(id, name, 64, 32, 0, 0, 0, new Date());
        program.setOrdinaryProgram(true);
        helper.createOrUpdateProgramList(program);
    }

    @Test
    public void opensAProgramAndDeletesAnother() throws Exception {
        ProgramListHelper helper = new ProgramListHelper(RuntimeEnvironment.getApplication());
        keep(helper, "p-old", "Morning");
        keep(helper, "p-new", "Evening");
        ProgramsActivity activity = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.xListView);
        int first = list.getHeaderViewsCount();
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());

        list.performItemClick(null, first, first);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplifyColorProgramActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p-new", opened.getStringExtra("programUUID"));

        list.getAdapter().getView(first + 1, null, list).findViewById(R.id.program_delete).performClick();
        press((ButtonGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.device_delete_submit), 1);
        await(() -> {
            List<ProgramListHelper.ProgramConfig> kept = helper.getProgramList();
            return kept.size() == 1 && "p-new".equals(kept.get(0).getProgramId());
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, list.getAdapter().getCount() - first - list.getFooterViewsCount());
    }
}
