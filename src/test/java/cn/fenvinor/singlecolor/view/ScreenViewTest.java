/*
 * Renders a 128x48 screen whose single program holds one area of each of six kinds, laid out in a
 * 2-by-3 grid of 64x16 cells, through a ScreenView sized 256x96. The main looper is run several
 * times so previews can appear. Each area view is then drawn onto its own bitmap and must contain
 * a bright red pixel. The view is twice the screen size, so the scale is 2 and each area view is
 * 128 pixels wide.
 */
package cn.fenvinor.singlecolor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Count;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.model.widget.Time;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyAreaKindShowsItsLedPreview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A small flat orange PNG for the image area, written to a temporary file because the
        // Image widget takes a path.
        Bitmap orange = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        orange.eraseColor(Color.rgb(255, 128, 0));
        File file = folder.newFile("orange.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            orange.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screen screen = new Screen();
        screen.width = 128;
        screen.height = 48;
        screen.colorLevel = 1;
        screen.grayLevel = 1;
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        TextArea text = new TextArea();
        text.setText(new Text());
        text.getText().content = "LED";
        ImageArea image = new ImageArea();
        image.addChild(new Image());
        ((Image) image.getChild(0)).path = file.getPath();
        ClockArea clock = new ClockArea();
        clock.setClock(new Clock());
        TimeArea time = new TimeArea();
        time.setTime(new Time());
        CountArea count = new CountArea();
        count.setCount(new Count());
        TemperatureHumidityArea th = new TemperatureHumidityArea();
        th.setTemperatureHumidity(new TemperatureHumidity());
        Area[] areas = {text, image, clock, time, count, th};
        for (int i = 0; i < areas.length; i++) {
            // i % 2 picks the column and i / 2 the row: i = 5 lands at (64, 32), so the last row
            // ends at the screen height of 48.
            areas[i].setRect(i % 2 * 64, i / 2 * 16, 64, 16);
            program.addChild(areas[i]);
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenView view = new ScreenView(activity);
        // 256x96 is exactly twice 128x48, which the scale assertion below relies on.
        activity.setContentView(view, new ViewGroup.LayoutParams(256, 96));
        view.setModel(screen);
        // Idles the main looper and waits 50 ms, twenty times over, giving previews about a second
        // of real time to reach the view.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Each area is drawn on a canvas of its own size, as a hardware-accelerated window does.
        ProgramView programView = (ProgramView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        assertEquals(2f, view.getScale(), 0f);
        assertEquals(areas.length, programView.getAreaViews().size());
        for (AreaView areaView : programView.getAreaViews()) {
            assertEquals(128, areaView.getWidth());
            // 128x32 is the 64x16 area at scale 2, so the area is drawn on a canvas of its own
            // size.
            Bitmap shot = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
            areaView.draw(new Canvas(shot));
            // The area class name is the failure message, so a blank preview is reported by its
            // kind.
            assertTrue(areaView.getModel().getClass().getSimpleName(), lit(shot));
        }
    }

    private static boolean lit(Bitmap shot) {
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // Red above 150 counts as a lit LED; the orange and the preview colours all carry
                // strong red.
                if (Color.red(shot.getPixel(x, y)) > 150) {
                    return true;
                }
            }
        }
        return false;
    }
}
