package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.PictureShowActivity;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.ThrowImageService;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Casting pictures to the card by flinging them up, as the fling gallery opens them, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlingTest {
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);
    private ServiceController<ThrowImageService> service;

    @Before
    public void start() throws Exception {
        // the queue service, bound as FlingActivity binds it
        service = Robolectric.buildService(ThrowImageService.class).create();
        IBinder binder = service.get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ThrowImageService.class), binder);
    }

    @After
    public void stop() {
        service.destroy();
    }

    private static String picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void flingUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPictureThatCannotBeReadDoesNotStopTheQueue() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<CharSequence> paths = new ArrayList<>();
        paths.add(broken.getAbsolutePath());
        paths.add(picture("red.png", Color.RED));

        // the unreadable picture first, then the red one: the red one must still reach the card
        fling(paths, 0, 1);
        assertEquals(List.of(Color.RED), shownOnTheCard(1));
    }

    @Test
    public void flungPicturesReachTheCardInTheOrderTheyWereFlung() throws Exception {
        ArrayList<CharSequence> paths = new ArrayList<>();
        paths.add(picture("red.png", Color.RED));
        paths.add(picture("green.png", Color.GREEN));
        paths.add(picture("blue.png", Color.BLUE));
        // green first, then red, then blue: the card must show them in that order
        fling(paths, 1, 0, 2);
        assertEquals(List.of(Color.GREEN, Color.RED, Color.BLUE), shownOnTheCard(3));
    }

    @Test
    public void theSendButtonDrawsItsOutline() throws Exception {
        ArrayList<CharSequence> paths = new ArrayList<>();
        paths.add(picture("red.png", Color.RED));
        View button = fling(paths).findViewById(R.id.progressButton);
        Bitmap shot = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(shot));
        // the grey outline, 4r wide and 2r tall with r = min(h / 2, w / 4) - 2, crosses the middle
        // column r above the centre
        int r = Math.min(shot.getHeight() / 2, shot.getWidth() / 4) - 2;
        assertEquals(Color.parseColor("#AFAFAF"), shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2 - r));
    }

    /** Opens the show on the pictures and flings the given pages up, in that order. */
    private PictureShowActivity fling(ArrayList<CharSequence> paths, int... pages) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureShowActivity.class)
                .putExtra("child_curindex", 0).putCharSequenceArrayListExtra("child_uri", paths)
                .putExtra("holdTime", 5).putExtra("uuid", card.fcId).putExtra("mediaType", "image");
        PictureShowActivity screen = Robolectric.buildActivity(PictureShowActivity.class, intent).setup().get();
        CardSettingsTest.layout(screen);
        ViewPager pager = screen.findViewById(R.id.pager);
        for (int page : pages) {
            pager.setCurrentItem(page, false);
            CardSettingsTest.layout(screen);
            flingUp(((cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.SViewPager) pager).currentView);
        }
        return screen;
    }

    /** The centre colours of the pictures the card was sent, waiting up to 30 s for count of them. */
    private List<Integer> shownOnTheCard(int count) throws InterruptedException {
        // the queue is sent one picture at a time; each one's config names the file sent with it,
        // which the card keeps under its name
        List<Integer> shown = new ArrayList<>();
        Pattern file = Pattern.compile("<file[^>]*path=\"([^\"]+)\"");
        String last = null;
        for (long end = System.currentTimeMillis() + 30000; shown.size() < count && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            String config = card.lastConfig;
            Matcher m = file.matcher(config == null ? "" : config);
            if (config != null && !config.equals(last) && m.find() && card.fcFiles.containsKey(new File(m.group(1)).getName())) {
                last = config;
                byte[] png = card.fcFiles.get(new File(m.group(1)).getName());
                Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
                shown.add(sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
            }
        }
        return shown;
    }
}
