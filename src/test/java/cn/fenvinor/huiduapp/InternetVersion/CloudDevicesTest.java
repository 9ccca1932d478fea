/*
 * Tests a cloud device's screens against a local CloudServer, through the app's own login. Before
 * each test it starts the server, clears the stored host, points the app at the server and signs
 * in as demo with CloudAccountTest's helpers. Most tests open a screen for a device guid of the
 * form device-guid-N, wait for the server's data to show, and change a setting. They then submit
 * through the action bar and reopen the screen to read back what the server kept. Others check the
 * device list's paging, the program list, the info refresh and the opening of a camera's live
 * view.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.ProgramsActivity;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.ProgramParams;
import cn.fenvinor.huiduapp.fullcolor.card.FcBrightnessDefaultFragment;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.InternetVersion.model.DeviceDetailModel;
import com.fenvinor.applibs.constant.InetURL;
import com.fenvinor.applibs.entity.enumeration.InternetAccess;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.ui.realplay.EZRealPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

import java.util.ArrayList;
import java.util.TimeZone;

import static cn.fenvinor.huiduapp.InternetVersion.CloudAccountTest.logIn;
import static cn.fenvinor.huiduapp.InternetVersion.CloudAccountTest.setServer;
import static cn.fenvinor.huiduapp.InternetVersion.CloudAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cloud device's screens, signed in at the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudDevicesTest {
    /**
     * This server is started fresh for each test and stopped after it.
     */
    private CloudServer server;

    @Before
    public void signIn() throws Exception {
        // The order matters: the server must be running, and the old host cleared, before
        // setServer stores the new address and logIn uses it.
        server = CloudServer.start(0, "demo", "demo123");
        InetURL.getInstance().HostPort = null;
        setServer(server.port());
        logIn("demo", "demo123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The text of the value column of one row of the device information list. */
    static String row(ListView list, int position) {
        // The ListView wraps its adapter in a HeaderViewListAdapter. The wrapped adapter's
        // positions count data rows only, without header rows. A null convertView makes getView
        // build a fresh row.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.info_txt_right)).getText().toString();
    }

    @Test
    public void cloudDevicesAreListedPageByPageAndOneOpensItsDetail() throws Exception {
        // DevicesActivity is given empty local card lists, so only the server's devices show up.
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, new Intent()
                .putExtra("localCardConfigs", new ArrayList<>()).putExtra("localCards", new ArrayList<>())).setup().get();
        devices.findViewById(R.id.devices_txt_web).performClick();
        WebDevicesFragment web = null;
        // The cloud fragment is found by type among the attached fragments. If there were several,
        // the last one would win.
        for (Fragment fragment : devices.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebDevicesFragment) web = (WebDevicesFragment) fragment;
        }
        final ListView list = (ListView) web.getView().findViewById(R.id.web_devices_listview);
        final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds PAGE_SIZE rows. onLoadMore fetches the next page, and 12 rows
        // follow.
        waitFor(() -> rows.getCount() == CloudServer.PAGE_SIZE);
        // device 1 is online: its row shows the run state, not the time it was last seen
        assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.img_state).getVisibility());
        web.onLoadMore();
        waitFor(() -> rows.getCount() == 12);

        // Item click positions count header rows, unlike the wrapped adapter's. With 12 data rows,
        // position 12 is the last device, device-guid-12.
        list.performItemClick(null, 12, 0);
        Intent open = shadowOf(devices).getNextStartedActivity();
        assertEquals("device-guid-12", open.getStringExtra("guid"));
        final DevicesDetailActivity detail = Robolectric.buildActivity(DevicesDetailActivity.class, open).setup().get();
        // The title shows "Screen N" once the detail for device N has loaded.
        waitFor(() -> "Screen 12".equals(((TextView) detail.findViewById(R.id.txt_title)).getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.web_device_detail_frame).getVisibility());
    }

    /** A tap on the action bar's submit tab (tabs and dividers alternate in the group). */
    static void submit(Activity screen) {
        // Index 0 is the first tab and index 1 a divider, so index 2 is the second tab.
        View tab = ((ButtonGroup) screen.findViewById(R.id.base_action_group)).getChildAt(2);
        // The tap goes to the tab as two raw touch events, down then up at (0,0), not through
        // performClick.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * The screen is built and set up with only the guid extra.
     */
    static <T extends Activity> T open(Class<T> screen, String guid) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("guid", guid)).setup().get();
    }

    @Test
    public void aFixedBrightnessIsSetAndReadBack() throws Exception {
        final DeviceBrightnessActivity brightness = open(DeviceBrightnessActivity.class, "device-guid-3");
        waitFor(() -> brightness.findViewById(R.id.fc_brightness_linear).getVisibility() == View.VISIBLE);
        // Device 3 starts at 100%.
        assertEquals("100%", ((TextView) brightness.findViewById(R.id.tv_brightness_value)).getText().toString());
        brightness.findViewById(R.id.radio0).performClick();
        SeekBar seek = brightness.findViewById(R.id.seekBrightness);
        // what a drag to 35 % reports (progress 0..99 is 1..100 %)
        for (Fragment page : brightness.getSupportFragmentManager().getFragments()) {
            // The fragment's listener is called directly with fromUser set to true, as if the user
            // had dragged the bar.
            if (page instanceof FcBrightnessDefaultFragment) ((FcBrightnessDefaultFragment) page).onProgressChanged(seek, 34, true);
        }
        submit(brightness);
        // The screen finishes after the server has accepted the submit.
        waitFor(brightness::isFinishing);

        final DeviceBrightnessActivity again = open(DeviceBrightnessActivity.class, "device-guid-3");
        waitFor(() -> again.findViewById(R.id.fc_brightness_linear).getVisibility() == View.VISIBLE);
        assertEquals("35%", ((TextView) again.findViewById(R.id.tv_brightness_value)).getText().toString());
        // The reopened screen shows 35% and selects the fixed page again.
        assertTrue(((RadioButton) again.findViewById(R.id.radio0)).isChecked());
    }

    @Test
    public void aBrightnessSetAfterARotationIsTheOneSent() throws Exception {
        // The controller is kept so that recreate() can stand for a rotation.
        ActivityController<DeviceBrightnessActivity> screen = Robolectric.buildActivity(DeviceBrightnessActivity.class,
                new Intent().putExtra("guid", "device-guid-3")).setup();
        waitFor(() -> screen.get().findViewById(R.id.fc_brightness_linear).getVisibility() == View.VISIBLE);
        // recreate() gives a new activity instance, which loads the brightness again, hence the
        // second wait.
        final DeviceBrightnessActivity turned = screen.recreate().get();
        waitFor(() -> turned.findViewById(R.id.fc_brightness_linear).getVisibility() == View.VISIBLE);
        // device 3 shows its automatic page; the user turns to the fixed one and drags to 35 %
        turned.findViewById(R.id.radio0).performClick();
        SeekBar seek = turned.findViewById(R.id.seekBrightness);
        for (Fragment page : turned.getSupportFragmentManager().getFragments()) {
            if (page instanceof FcBrightnessDefaultFragment) ((FcBrightnessDefaultFragment) page).onProgressChanged(seek, 34, true);
        }
        // What is submitted is the value set on the recreated instance.
        submit(turned);
        waitFor(turned::isFinishing);

        // turned while another page shows, the fixed page still gets the brightness read back
        ActivityController<DeviceBrightnessActivity> again = Robolectric.buildActivity(DeviceBrightnessActivity.class,
                new Intent().putExtra("guid", "device-guid-3")).setup();
        waitFor(() -> again.get().findViewById(R.id.fc_brightness_linear).getVisibility() == View.VISIBLE);
        // Another page shows during the rotation. After it, the fixed page must still show the 35%
        // stored by the first half of this test.
        again.get().findViewById(R.id.radio2).performClick();
        final DeviceBrightnessActivity read = again.recreate().get();
        waitFor(() -> read.findViewById(R.id.fc_brightness_linear).getVisibility() == View.VISIBLE);
        assertEquals("35%", ((TextView) read.findViewById(R.id.tv_brightness_value)).getText().toString());
    }

    @Test
    public void anOnOffTimeIsSetAndReadBack() throws Exception {
        // the server keeps UTC times of day: away from UTC, the times are converted both ways
        TimeZone zone = TimeZone.getDefault();
        // GMT+08:00 puts local midnight at 16:00 UTC of the day before. The old default zone is
        // restored in finally, so other tests run in their usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            final DeviceSwitchActivity schedule = open(DeviceSwitchActivity.class, "device-guid-2");
            waitFor(() -> schedule.findViewById(R.id.fc_switch_linear).getVisibility() == View.VISIBLE);
            ((CustomSwitch) schedule.findViewById(R.id.switch_enable)).setChecked(true);
            ListView rows = schedule.findViewById(R.id.list_view);
            ((CustomSwitch) rows.getChildAt(0).findViewById(R.id.btn_switch)).setChecked(true);
            submit(schedule);
            waitFor(schedule::isFinishing);

            final DeviceSwitchActivity again = open(DeviceSwitchActivity.class, "device-guid-2");
            waitFor(() -> again.findViewById(R.id.fc_switch_linear).getVisibility() == View.VISIBLE);
            assertTrue(((CustomSwitch) again.findViewById(R.id.switch_enable)).isChecked());
            ListView read = again.findViewById(R.id.list_view);
            assertTrue(((CustomSwitch) read.getChildAt(0).findViewById(R.id.btn_switch)).isChecked());
            // 00:00 comes back only if the time is converted to UTC when sent and back to local
            // time when read.
            assertEquals("00:00", ((TextView) read.getChildAt(0).findViewById(R.id.tv_time_begin)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cloudProgramsAreListed() throws Exception {
        ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        programs.findViewById(R.id.programs_txt_web).performClick();
        // One idle lets the tab switch take effect before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        WebProgramsFragment web = null;
        for (Fragment fragment : programs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebProgramsFragment) web = (WebProgramsFragment) fragment;
        }
        // Page 1 of the pager is the cloud programs page.
        assertEquals(1, ((ViewPager) programs.findViewById(R.id.programs_viewpager)).getCurrentItem());
        ListView list = (ListView) web.getView().findViewById(R.id.web_programs_listview);
        final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The server lists two programs.
        waitFor(() -> rows.getCount() == 2);
        assertEquals(View.VISIBLE, web.getView().findViewById(R.id.web_programs_frame).getVisibility());
        // a program opens in the editor with its own screen size
        list.performItemClick(null, 1, 0);
        // The editor is started with ProgramParams under "params". Its 192x96 size comes from the
        // program.
        ProgramParams params = shadowOf(programs).getNextStartedActivity().getParcelableExtra("params");
        assertEquals("Menu", params.programName);
        assertEquals(192, params.width);
        assertEquals(96, params.height);
    }

    @Test
    public void pullingTheInfoListReadsTheDeviceFromTheServer() throws Exception {
        // The screen first shows this model as it is passed in: row 1 has the name, and row 5
        // shows the screen as on for "d_PowerOn".
        DeviceDetailModel known = new DeviceDetailModel("device-guid-4", "C15-00004", "Old name", "5.0", "d_PowerOn",
                false, InternetAccess.Type.Unknown, 64, 32, "", "C15-00004");
        final DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent().putExtra("info", known)).setup().get();
        final ListView list = (ListView) info.findViewById(R.id.web_device_info);
        assertEquals("Old name", row(list, 1));
        // the screen is on
        assertEquals("Screen on", row(list, 5));

        info.onRefresh();
        // The refresh asks the server. Row 1 changing to "Screen 4" marks the new data as shown.
        waitFor(() -> "Screen 4".equals(row(list, 1)));
        // The size is shown as width*height, and rows 2 and 7 now hold the server's values.
        assertEquals("192*96", row(list, 2));
        assertEquals("5.3.4", row(list, 7));
        // device 4 is online with its screen off
        assertEquals(info.getString(R.string.online), row(list, 3));
        assertEquals(info.getString(R.string.offDevice), row(list, 5));
    }

    @Test
    public void videoMonitoringOpensTheLiveViewOfTheDevicesCamera() throws Exception {
        // The ezviz.devices property is set only for this test and cleared in finally.
        System.setProperty("ezviz.devices", "A3-00001,A3-00005");
        try {
            final DevicesDetailActivity host = open(DevicesDetailActivity.class, "device-guid-5");
            waitFor(() -> host.findViewById(R.id.web_device_detail_frame).getVisibility() == View.VISIBLE);
            host.findViewById(R.id.web_device_img_video_monitoring).performClick();
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can
            // still take it afterwards.
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent live = shadowOf(host).getNextStartedActivity();
            assertEquals(EZRealPlayActivity.class.getName(), live.getComponent().getClassName());
            // Device 5's camera serial is passed both as its own extra and inside the EZCameraInfo
            // extra.
            assertEquals("A3-00005", live.getStringExtra("devSerialNumber"));
            assertEquals("A3-00005", ((EZCameraInfo) live.getSerializableExtra("com.videogo.EXTRA_CAMERA_INFO")).getDeviceSerial());
        } finally {
            System.clearProperty("ezviz.devices");
        }
    }
}
