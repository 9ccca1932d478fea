package cn.fenvinor.huiduapp.fullcolor;

import android.content.Intent;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.FcNewScreenActivity;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Screen;

import cn.fenvinor.huiduapp.fullcolor.program.FcProgramEditFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-colour editor, from the new-screen form on. */
@RunWith(RobolectricTestRunner.class)
public class FcEditorTest {
    @Test
    public void newScreenIsSavedAndOpensInTheEditor() throws Exception {
        FcNewScreenActivity form = Robolectric.buildActivity(FcNewScreenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_screen_name)).setText("Shop");
        ((EditText) form.findViewById(R.id.edt_screen_width)).setText("128");
        ((EditText) form.findViewById(R.id.edt_screen_height)).setText("64");
        form.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertNotNull(next);

        Screen saved = ScreenManager.getFullColorScreen(RuntimeEnvironment.getApplication(), next.getStringExtra("ScreenId"));
        assertEquals("Shop", saved.getName());
        FcProgramActivity editor = Robolectric.buildActivity(FcProgramActivity.class, next).setup().get();
        assertEquals(128, editor.getScreen().getWidth());
        assertEquals(64, editor.getScreen().getHeight());

        // a text area is added, and leaving the editor saves it with the screen
        editor.switchPage(2);
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.item_text).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 5 && !editor.isFinishing(); i++) {
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
            for (int w = 0; w < 50 && !editor.isFinishing(); w++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
        assertTrue(editor.isFinishing());
        Screen reloaded = ScreenManager.getFullColorScreen(RuntimeEnvironment.getApplication(), next.getStringExtra("ScreenId"));
        Area area = (Area) reloaded.getProgramWithId(next.getStringExtra("ProgramId")).getChildAt(0);
        assertEquals(4, area.getAreaType());

        // the program-edit button opens the program page (page 5)
        FcProgramActivity again = Robolectric.buildActivity(FcProgramActivity.class, next).setup().get();
        again.findViewById(R.id.program_edit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FcProgramEditFragment));
    }
}
