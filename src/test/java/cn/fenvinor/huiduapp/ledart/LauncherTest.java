package cn.fenvinor.huiduapp.ledart;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.fenvinor.huiduapp.Launcher;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.ProgramFragment;
import cn.fenvinor.huiduapp.ledart.ui.SettingsFragment;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.service.imp.TickServiceTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the manifest's launcher (splash) jumps to HomeActivity, whose tabs show the found cards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.RealTimeSleep.class)
public class LauncherTest {
    private StandInCard card;
    @Rule
    public final TestRule standIn = TickServiceTest.standInCard(c -> card = c);

    /**
     * HomeActivity's poll thread posts the card list through EventBus to the main looper. A post
     * still queued when a test ends is dropped by Robolectric's reset, and EventBus's main-thread
     * poster then waits for it for ever: the next test's home screen got no card list. So the home
     * screen is stopped, its poll thread awaited and its last post delivered.
     */
    @After
    public void stop() throws Exception {
        if (Launcher.last != null && Launcher.last.get() instanceof HomeActivity) {
            Field poll = HomeActivity.class.getDeclaredField("pollThread");
            poll.setAccessible(true);
            Thread polling = (Thread) poll.get(Launcher.last.pause().stop().get());
            polling.join(10000);
            ShadowLooper.idleMainLooper();
        }
        Launcher.last = null;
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

        TextView name = deviceTab(screen);
        String shown = waitForName(name, null);
        assertTrue(shown, shown.equals(card.scName) || shown.equals(card.fcName));
    }

    /** A card picked in the card list (CardListFragment) stays selected across the 2 s refreshes. */
    @Test
    public void cardPickedInTheListStaysSelectedAcrossRefreshes() throws Exception {
        Activity screen = Launcher.launch("");
        TextView name = deviceTab(screen);
        String other = card.scName.equals(waitForName(name, null)) ? card.fcName : card.scName;

        HomeFragment device = ((HomeActivity) screen).getDeviceFragment();
        device.getView().findViewById(R.id.device_list_layout).performClick();
        ShadowLooper.idleMainLooper();
        // the list gets the cards with the next poll
        rows(device, names -> names.contains(other)).get(other).performClick();
        assertEquals(other, name.getText().toString());
        // two more rounds of the poll
        long end = System.currentTimeMillis() + 4500;
        assertEquals(other, waitForName(name, end));
        String id = other.equals(card.scName) ? card.scId : card.fcId;
        assertEquals(id, screen.getSharedPreferences("CurrentId", Context.MODE_PRIVATE).getString("ID", ""));
    }

    /**
     * While a card is selected, the device tab shows its firmware version, and each poll reaches
     * the open card list: a card gone offline leaves it.
     */
    @Test
    public void deviceTabShowsTheFirmwareAndTheListFollowsTheCards() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CurrentId", Context.MODE_PRIVATE).edit().putString("ID", card.scId).commit();
        Activity screen = Launcher.launch("");
        assertEquals(card.scName, waitForName(deviceTab(screen), null));
        HomeFragment device = ((HomeActivity) screen).getDeviceFragment();
        assertEquals("V1.00", ((TextView) device.getView().findViewById(R.id.firmware_version)).getText().toString());

        device.getView().findViewById(R.id.device_list_layout).performClick();
        ShadowLooper.idleMainLooper();
        rows(device, names -> names.size() == 2);
        // the full-colour card misses seven discovery rounds: it is offline, and the next poll takes it off the list
        for (int i = 0; i < 7; i++) {
            Card.onSendFCTick();
        }
        rows(device, names -> names.equals(Collections.singleton(card.scName)));
    }

    /** Runs the main looper until the open card list's names pass the check (10 s at most), and returns its rows by name. */
    private static Map<String, View> rows(HomeFragment device, Predicate<Set<String>> check) throws InterruptedException {
        RecyclerView list = device.getChildFragmentManager().findFragmentByTag("deviceList").getView().findViewById(R.id.card_list_view);
        Map<String, View> rows = new LinkedHashMap<>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.put(((TextView) list.getChildAt(i).findViewById(R.id.tv_card_name)).getText().toString(), list.getChildAt(i));
            }
            if (check.test(rows.keySet())) {
                return rows;
            }
        }
        throw new AssertionError("card list " + rows.keySet());
    }

    private static TextView deviceTab(Activity screen) {
        screen.findViewById(R.id.item_device).performClick();
        return ((HomeActivity) screen).getDeviceFragment().getView().findViewById(R.id.device_name_text);
    }

    /** Runs the main looper until the poll shows a card name (or until the given time), and returns the name shown. */
    private String waitForName(TextView name, Long until) throws InterruptedException {
        for (long end = until != null ? until : System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (until == null && (card.scName.contentEquals(name.getText()) || card.fcName.contentEquals(name.getText()))) {
                break;
            }
        }
        return name.getText().toString();
    }
}
