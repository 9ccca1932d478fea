package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.ColorTextInputFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment.TextFragment;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.TextArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The single-colour program editor (ScProgramActivity and its pages), as ProgramFragment opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramEditorTest {

    /** A stored 64x32 screen with one empty program; returns the program's id. */
    static Screen storedScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Screen screen = new Screen();
        screen.name = "Shop";
        screen.width = 64;
        screen.height = 32;
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        assertTrue(ScreenManager.saveSingleColorScreen(context, screen));
        return screen;
    }

    static ActivityController<ScProgramActivity> open(Screen screen) {
        Intent intent = new Intent().putExtra("ScreenId", screen.uuid).putExtra("ProgramId", ((Program) screen.getChild(0)).uuid);
        return Robolectric.buildActivity(ScProgramActivity.class, intent).setup();
    }

    /** Lets the editor's one-tap-a-second guards (ScreenHelper, ClickThrottleListener) pass. */
    static void later() {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    static void tap(View view) {
        later();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row at position of a list (laid out first, as a list on screen is). */
    static void tapItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Adds an area through the add button and the area picker (button id of the kind). */
    static <T extends Fragment> T addArea(ScProgramActivity activity, int kindButton, Class<T> page) {
        later();
        activity.onAddClick();
        ShadowLooper.idleMainLooper();
        tap(activity.findViewById(kindButton));
        later();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return page.cast(f);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    static Program saved(ScProgramActivity activity, Screen screen) {
        activity.finish();
        return (Program) ScreenManager.getSingleScreen(activity, screen.uuid).getChild(0);
    }

    /** Counts lit (non-black) pixels of the LED preview. */
    static int litPixels(ScProgramActivity activity) {
        View preview = activity.findViewById(R.id.screen_view);
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        int lit = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) lit++;
            }
        }
        return lit;
    }

    @Test
    public void textIsWrittenGivenAnEffectSavedAndShown() {
        Screen screen = storedScreen();
        ScProgramActivity activity = open(screen).get();
        TextFragment page = addArea(activity, R.id.btn_add_text, TextFragment.class);
        int before = litPixels(activity);
        tap(page.getView().findViewById(R.id.tv_txt_preview));
        ColorTextInputFragment input = (ColorTextInputFragment) activity.getSupportFragmentManager().findFragmentByTag("InputEditDialogFragment");
        ((EditText) input.getView().findViewById(R.id.edit_control_menu)).setText("SALE");
        tap(input.getView().findViewById(R.id.fl_sure));
        tap(page.getView().findViewById(R.id.ll_effect_name));
        tapItem(page.getView().findViewById(R.id.recycler_view), 0);
        int after = litPixels(activity);
        assertTrue("the preview shows the new text", after > 0 && after != before);

        TextArea area = (TextArea) saved(activity, screen).getChild(0);
        assertEquals("SALE", area.getText().content);
        assertTrue(area.getText().effects.effect != 0);
    }
}
