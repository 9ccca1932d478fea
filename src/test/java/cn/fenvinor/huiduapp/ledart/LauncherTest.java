package cn.fenvinor.huiduapp.ledart;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.fenvinor.huiduapp.Launcher;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.ProgramFragment;
import cn.fenvinor.huiduapp.ledart.ui.SettingsFragment;

import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the manifest's launcher (splash) jumps to HomeActivity, whose tabs show the found cards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.RealTimeSleep.class)
public class LauncherTest {
    private StandInCard card;

    @Before
    public void discover() throws Exception {
        card = TickServiceTest.startAndDiscover();
    }

    @After
    public void stop() {
        card.stop();
        System.clearProperty("fenvinor.card.host");
    }

    @Test
    public void splashEndsOnHomeWithItsThreeTabsShowingAFoundCard() throws Exception {
        Activity screen = Launcher.launch("");
        assertTrue(screen.getClass().getName(), screen instanceof HomeActivity);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof ProgramFragment);
        assertTrue(tabs.getItem(1) instanceof HomeFragment);
        assertTrue(tabs.getItem(2) instanceof SettingsFragment);

        screen.findViewById(R.id.item_device).performClick();
        TextView name = tabs.getItem(1).getView().findViewById(R.id.device_name_text);
        // the poll thread posts the found cards every 2 s
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (card.scName.contentEquals(name.getText()) || card.fcName.contentEquals(name.getText())) {
                break;
            }
        }
        String shown = name.getText().toString();
        assertTrue(shown, shown.equals(card.scName) || shown.equals(card.fcName));
    }
}
