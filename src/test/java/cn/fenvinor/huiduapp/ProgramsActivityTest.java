/*
 * Covers the program list. keep() stores ordinary 64×32 programs through ProgramListHelper before
 * the activity starts, so the list reads them at creation. The first test checks that both
 * programs are listed and that the first row opens SimplifyColorProgramActivity with the id of the
 * program kept last. Deleting the second row through a popup must then leave only that program,
 * both in the store and in the list. The second test uses the "+" dialog twice, once with its
 * single-colour default and once with full colour and type index 1, and checks the intent each
 * submission starts.
 */
package cn.fenvinor.huiduapp;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenvinor.applibs.common.util.ProgramListHelper;
import com.fenvinor.applibs.entity.enumeration.ProgramType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.ProgramParams;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramActivity;
import cn.fenvinor.view.ButtonGroup;

import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.await;
import static cn.fenvinor.huiduapp.simplecolor.WifiSettingActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old program list shows the kept programs, opens one in its editor and deletes one; its "+"
 * makes single- and full-colour programs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsActivityTest {

    private static void keep(ProgramListHelper helper, String id, String name) {
        // ProgramConfig is an inner class, so an enclosing helper instance is needed, hence
        // helper.new; the zeros and the current date are passed as they stand.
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
        // Lets the list loaded at start reach the adapter before counting.
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.xListView);
        int first = list.getHeaderViewsCount();
        // Items are the adapter count minus header and footer views; the two kept programs give 2.
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());

        list.performItemClick(null, first, first);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplifyColorProgramActivity.class.getName(), opened.getComponent().getClassName());
        // The first row holds "p-new", the program kept last, so deleting at first + 1 removes
        // "p-old".
        assertEquals("p-new", opened.getStringExtra("programUUID"));

        list.getAdapter().getView(first + 1, null, list).findViewById(R.id.program_delete).performClick();
        // The delete confirmation is a PopupWindow, not a Dialog, so it is found through the
        // application's shadow; button index 1 confirms.
        press((ButtonGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.device_delete_submit), 1);
        // Waits on the store itself, then idles the looper two more seconds so the list refresh
        // posted after deletion reaches the adapter.
        await(() -> {
            List<ProgramListHelper.ProgramConfig> kept = helper.getProgramList();
            return kept.size() == 1 && "p-new".equals(kept.get(0).getProgramId());
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, list.getAdapter().getCount() - first - list.getFooterViewsCount());
    }

    private static View addDialog(ProgramsActivity activity) {
        activity.findViewById(R.id.add_program).performClick();
        // Idles so the dialog posted by the click is the one getLatestDialog returns.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void plusMakesSingleAndFullColourPrograms() {
        ProgramsActivity activity = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        View dialog = addDialog(activity);
        ((EditText) dialog.findViewById(R.id.program_width)).setText("64");
        ((EditText) dialog.findViewById(R.id.program_height)).setText("32");
        dialog.findViewById(R.id.add_program_sumit).performClick();
        Intent single = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplifyColorProgramActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(64, single.getIntExtra("width", 0));
        assertEquals(32, single.getIntExtra("height", 0));

        dialog = addDialog(activity);
        // full_color switches the dialog to full colour; mode_or_type_text opens the type grid,
        // and the idle lets its children exist before child 1 is clicked.
        dialog.findViewById(R.id.full_color).performClick();
        dialog.findViewById(R.id.mode_or_type_text).performClick();
        ShadowLooper.idleMainLooper();
        GridView types = dialog.findViewById(R.id.program_type_grid);
        types.getChildAt(1).findViewById(R.id.textview).performClick();
        dialog.findViewById(R.id.add_program_sumit).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FcProgramActivity.class.getName(), full.getComponent().getClassName());
        ProgramParams params = full.getParcelableExtra("params");
        // Grid child 1 corresponds to ProgramType.values()[1], whose string is carried as
        // cardModel.
        assertEquals(ProgramType.values()[1].toString(), params.cardModel);
        // The width is compared with whatever the second dialog's field shows, since it was not
        // typed this time.
        assertEquals(((EditText) dialog.findViewById(R.id.program_width)).getText().toString(), "" + params.width);
    }
}
