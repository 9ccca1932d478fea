/*
 * Runs UserService calls against a local CloudServer and checks how the replies turn into results,
 * error codes, toasts and the stored login status. Before each test the server starts on a free
 * port with one known user, and the "serverInfo" preferences are pointed at it; after each test
 * the server stops. call posts one request with login headers and polls the main looper until a
 * callback fills in the answer. The tests then parse that answer with DeviceListHelp and
 * HDJsonResponse, or pass it to NetMsgHint, and check the outcome.
 */
package com.fenvinor.applibs.InternetVersion;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.model.DeviceModel;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.constant.InetURL;
import com.fenvinor.applibs.entity.enumeration.InetApiError;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud calls through UserService against the stand-in cloud server, and their replies. */
@RunWith(RobolectricTestRunner.class)
public class CloudRepliesTest {
    private CloudServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which the test reads back through port().
        server = CloudServer.start(0, "demo", "demo123");
        app = RuntimeEnvironment.getApplication();
        // The values are written with commit, so they are already stored when a call reads them.
        app.getSharedPreferences("serverInfo", 0).edit()
                .putString("server_ipAddr", "127.0.0.1").putInt("server_portNum", server.port()).commit();
        InetURL.getInstance().HostPort = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Posts one call as the app does and waits on the main looper for its answer. */
    static Object call(String url, String user, String password, String... params) {
        // A one-element array lets the anonymous callback return its result, which is either the
        // body string or the exception.
        final Object[] answer = new Object[1];
        UserService.getmInstance().getData(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(Exception e) {
                answer[0] = e;
            }
        }, OkHttpUtils.getHeaders(user, password), UserService.getParams(params));
        // Polls for up to 400 rounds of idling plus a 10 ms sleep, about 4 seconds, and callbacks
        // posted to the main looper run during the idle.
        for (int i = 0; i < 400 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Returns null if no callback arrived in time.
        return answer[0];
    }

    @Test
    public void aRefusedCallCarriesItsErrorCodeAndAWrongPasswordEndsTheLogin() {
        SharedPreferences user = UserService.getmInstance().getSharedPreferences(app);
        // Status starts as "true" so the test can see the wrong-password hint change it.
        user.edit().putString("Status", "true").commit();
        // The password is wrong for the known user "demo".
        String body = (String) call(InetURL.getInstance().GetDevices(app), "demo", "wrong", "PageIndex", "0");

        AuthResult<List<DeviceModel>> result = DeviceListHelp.getDeviceList(body);
        assertFalse(result.isSuccess());
        assertEquals(InetApiError.PasswordNotRight, result.getApiErrorModel().getApiError());
        // The same body parsed as an HDJsonResponse carries the same error.
        HDJsonResponse reply = new HDJsonResponse(body);
        assertEquals(InetApiError.PasswordNotRight, reply.apiError);

        // Besides showing the toast, this hint sets the stored Status to "false".
        NetMsgHint.apiErrorCodeHint(reply.apiError, app);
        assertEquals(app.getString(com.fenvinor.applibs.R.string.no_password_right), ShadowToast.getTextOfLatestToast());
        assertEquals("false", user.getString("Status", null));

        AuthResult<List<DeviceModel>> other = DeviceListHelp.getDeviceList(
                (String) call(InetURL.getInstance().GetDevices(app), "someone", "demo123"));
        assertEquals(InetApiError.UserNotExist, other.getApiErrorModel().getApiError());
    }

    @Test
    public void anUnknownCodeReadsAsUnknownError() {
        // Code 99 matches no known error, so it reads as UnknownError, and its name is the
        // unknown-error text.
        HDJsonResponse reply = new HDJsonResponse("{\"Data\":{\"success\":false,\"errors\":\"x\",\"data\":{\"ApiError\":99}}}");
        assertEquals(InetApiError.UnknownError, reply.apiError);
        assertEquals(app.getString(com.fenvinor.applibs.R.string.no_unknow_error), reply.getApiErrorName(app));
        // A successful reply has no error at all.
        assertNull(new HDJsonResponse("{\"Data\":{\"success\":true,\"errors\":\"\",\"data\":\"True\"}}").apiError);
    }

    @Test
    public void anHttpErrorReachesOnFailureAndShowsTheNetworkHint() {
        // An unknown path on the server, called directly by URL, fails at the HTTP level.
        Object answer = call("http://127.0.0.1:" + server.port() + "/api/NoSuchCall", "demo", "demo123");
        // The failure arrives through onFailure as an HttpException rather than as a body.
        assertTrue(answer instanceof HttpException);
        NetMsgHint.ExceptionCode((Exception) answer, app);
        assertEquals(app.getString(com.fenvinor.applibs.R.string.network_exception), ShadowToast.getTextOfLatestToast());
    }
}
