/*
 * Tests the server setting, login and password reset screens against a local CloudServer. Each
 * test starts the server on a free port with one user, demo/demo123, and stops it afterwards. The
 * static helpers are also used by CloudDevicesTest. setServer has to run before a sign-in so the
 * app's calls reach this server. Because the server answers on other threads, the tests either
 * poll the main looper with waitFor, or idle it once where the screen decides without calling the
 * server.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.fenvinor.huiduapp.MainActivity;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ServerSettingActivity;

import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.constant.InetURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server setting, sign-in and password reset, from their screens, against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which port() reports back.
        server = CloudServer.start(0, "demo", "demo123");
        // InetURL is a singleton that lives as long as the JVM. Clearing HostPort keeps a previous
        // test's server address from carrying over.
        InetURL.getInstance().HostPort = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the calls answer on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds of one looper idle and a 10 ms sleep, checking the condition
        // before each round. If it still fails after that, the final assertion ends the test.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Sets the text directly, so no key events or input filters run.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Points the app at the stand-in server through the server setting screen. */
    static void setServer(int port) throws Exception {
        final ServerSettingActivity setting = Robolectric.setupActivity(ServerSettingActivity.class);
        type(setting, R.id.txt_server_IPAddr, "127.0.0.1");
        type(setting, R.id.txt_server_PortNumber, String.valueOf(port));
        setting.findViewById(R.id.btn_server_Setting).performClick();
        // The setting screen finishes once it has stored the address, which is the signal to go
        // on.
        waitFor(() -> setting.isFinishing());
    }

    /** The login state as UserService keeps it (its preferences handle outlives a test's application). */
    static SharedPreferences user() {
        return UserService.getmInstance().getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Signs in on the login screen and returns it once it has an answer. */
    static UserLoginActivity logIn(String name, String password) throws Exception {
        final UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        type(login, R.id.user_login_txt_name, name);
        type(login, R.id.user_login_txt_pwd, password);
        login.findViewById(R.id.user_login_btn_login).performClick();
        // This wait relies on the login button being enabled again when the server's answer has
        // been handled.
        waitFor(() -> login.findViewById(R.id.user_login_btn_login).isEnabled());
        return login;
    }

    @Test
    public void theServerSettingPointsTheAppAtTheServerAndEndsTheLogin() throws Exception {
        user().edit().putString("Status", "true").commit();
        setServer(server.port());
        assertEquals("http://127.0.0.1:" + server.port(), InetURL.getInstance().HostPort);
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("serverInfo", 0);
        // The port is also saved as an int under server_portNum in the "serverInfo" preferences.
        assertEquals(server.port(), info.getInt("server_portNum", 0));
        assertEquals("false", user().getString("Status", null));
    }

    @Test
    public void onlyTheServersUserLogsIn() throws Exception {
        setServer(server.port());
        UserLoginActivity refused = logIn("someone", "demo123");
        // A wrong name with the right password is refused with the no_user_exist toast.
        assertEquals(refused.getString(R.string.no_user_exist), ShadowToast.getTextOfLatestToast());
        // "false" is the default here, because a refused login may leave Status unset.
        assertEquals("false", user().getString("Status", "false"));

        UserLoginActivity login = logIn("demo", "demo123");
        // A successful login closes the screen with RESULT_OK and stores the user's name under
        // HdUser.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("true", user().getString("Status", null));
        assertEquals("demo", user().getString("HdUser", null));
    }

    @Test
    public void theUserCentreLogsOutAndTheCloudDeviceListHearsOfIt() throws Exception {
        setServer(server.port());
        logIn("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterFragment centre = new UserCenterFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the lines that
        // follow.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        centre.startUserCenter();
        View logout = centre.getView().findViewById(R.id.user_center_btn_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        final AtomicBoolean told = new AtomicBoolean();
        UserService.getmInstance().setHdNetworkStatusChangedListener((type, access) -> told.set(true));

        logout.performClick();
        assertEquals("false", user().getString("Status", null));
        assertEquals(main.getString(R.string.web_user_logout_success_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, centre.getView().findViewById(R.id.user_center_btn_login).getVisibility());
        assertEquals(View.GONE, logout.getVisibility());
        assertTrue(told.get());
        UserService.getmInstance().setHdNetworkStatusChangedListener(null);
    }

    @Test
    public void aCodeTypedBeforeAnyWasSentIsRefused() throws Exception {
        // No server is set in this test. Each refusal is expected after a single looper idle, with
        // no waiting for a call.
        UserForgetPwdActivity reset = Robolectric.buildActivity(UserForgetPwdActivity.class,
                new Intent().putExtra("userName", "demo")).setup().get();
        type(reset, R.id.forget_pwd_1_txt_account, "13800000000");
        // no code was asked for: 0 is what the step holds until the server sends one
        type(reset, R.id.forget_pwd_1_txt_code, "0");
        reset.findViewById(R.id.forget_pwd_1_btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reset.getString(R.string.verify_code_input_error), ShadowToast.getTextOfLatestToast());
        // The second step's fragment was never added, so the flow stayed on step one.
        assertTrue(reset.getFragmentManager().findFragmentByTag("forgetPwdSecondStepFragment") == null);

        // the phone number typed into the code box by mistake: more digits than an int holds
        type(reset, R.id.forget_pwd_1_txt_code, "13800000000");
        reset.findViewById(R.id.forget_pwd_1_btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reset.getString(R.string.verify_code_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.getFragmentManager().findFragmentByTag("forgetPwdSecondStepFragment") == null);
    }

    @Test
    public void aPasswordResetByPhoneCodeLetsTheNewPasswordIn() throws Exception {
        setServer(server.port());
        final UserForgetPwdActivity reset = Robolectric.buildActivity(UserForgetPwdActivity.class,
                new Intent().putExtra("userName", "demo")).setup().get();
        type(reset, R.id.forget_pwd_1_txt_account, "13800000000");
        reset.findViewById(R.id.forget_pwd_1_txt_get_code).performClick();
        // lastCode is non-zero once the server has issued a code. The success toast shows that the
        // screen got the answer.
        waitFor(() -> server.lastCode != 0
                && reset.getString(R.string.get_verify_code_success).equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.forget_pwd_1_txt_code, String.valueOf(server.lastCode));
        reset.findViewById(R.id.forget_pwd_1_btn_next_step).performClick();
        // One idle is enough for the correct code to move the flow to step two.
        shadowOf(Looper.getMainLooper()).idle();

        type(reset, R.id.forget_pwd_2_txt_pwd, "newpass1");
        type(reset, R.id.forget_pwd_2_txt_confirm_pwd, "newpass1");
        reset.findViewById(R.id.forget_pwd_2_btn_submit).performClick();
        // The third step appears once the server has accepted the new password.
        waitFor(() -> reset.getFragmentManager().findFragmentByTag("forgetPwdThirdStepFragment") != null);

        // The old password now fails and leaves the login screen open, while the new one signs in
        // and closes it.
        assertFalse(logIn("demo", "demo123").isFinishing());
        assertTrue(logIn("demo", "newpass1").isFinishing());
        assertEquals("true", user().getString("Status", null));
    }
}
