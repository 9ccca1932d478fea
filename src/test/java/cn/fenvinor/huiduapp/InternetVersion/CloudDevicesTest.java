package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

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

import standin.cloud.CloudServer;

import java.util.ArrayList;

import static cn.fenvinor.huiduapp.InternetVersion.CloudAccountTest.logIn;
import static cn.fenvinor.huiduapp.InternetVersion.CloudAccountTest.setServer;
import static cn.fenvinor.huiduapp.InternetVersion.CloudAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A cloud device's screens, signed in at the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudDevicesTest {
    private CloudServer server;

    @Before
    public void signIn() throws Exception {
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
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.info_txt_right)).getText().toString();
    }

    @Test
    public void cloudDevicesAreListedPageByPageAndOneOpensItsDetail() throws Exception {
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, new Intent()
                .putExtra("localCardConfigs", new ArrayList<>()).putExtra("localCards", new ArrayList<>())).setup().get();
        devices.findViewById(R.id.devices_txt_web).performClick();
        WebDevicesFragment web = null;
        for (Fragment fragment : devices.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebDevicesFragment) web = (WebDevicesFragment) fragment;
        }
        final ListView list = (ListView) web.getView().findViewById(R.id.web_devices_listview);
        final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == CloudServer.PAGE_SIZE);
        web.onLoadMore();
        waitFor(() -> rows.getCount() == 12);

        list.performItemClick(null, 12, 0);
        Intent open = shadowOf(devices).getNextStartedActivity();
        assertEquals("device-guid-12", open.getStringExtra("guid"));
        final DevicesDetailActivity detail = Robolectric.buildActivity(DevicesDetailActivity.class, open).setup().get();
        waitFor(() -> "Screen 12".equals(((TextView) detail.findViewById(R.id.txt_title)).getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.web_device_detail_frame).getVisibility());
    }

    @Test
    public void pullingTheInfoListReadsTheDeviceFromTheServer() throws Exception {
        DeviceDetailModel known = new DeviceDetailModel("device-guid-5", "A3-00005", "Old name", "5.0", "d_PowerOn",
                true, InternetAccess.Type.Unknown, 64, 32, "", "A3-00005");
        final DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent().putExtra("info", known)).setup().get();
        final ListView list = (ListView) info.findViewById(R.id.web_device_info);
        assertEquals("Old name", row(list, 1));

        info.onRefresh();
        waitFor(() -> "Screen 5".equals(row(list, 1)));
        assertEquals("64*32", row(list, 2));
        assertEquals("5.3.5", row(list, 7));
    }

    @Test
    public void videoMonitoringOpensTheLiveViewOfTheDevicesCamera() throws Exception {
        System.setProperty("ezviz.devices", "A3-00001,A3-00005");
        try {
            final Activity host = Robolectric.setupActivity(UserLoginActivity.class);
            new GetVideoMonitoringDialog(host, "A3-00005").show();
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent live = shadowOf(host).getNextStartedActivity();
            assertEquals(EZRealPlayActivity.class.getName(), live.getComponent().getClassName());
            assertEquals("A3-00005", live.getStringExtra("devSerialNumber"));
            assertEquals("A3-00005", ((EZCameraInfo) live.getSerializableExtra("com.videogo.EXTRA_CAMERA_INFO")).getDeviceSerial());
        } finally {
            System.clearProperty("ezviz.devices");
        }
    }
}
