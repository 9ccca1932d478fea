/*
 * Shows the details of one device, received as a serializable model under the "info" extra, in a
 * pull-to-refresh list backed by DeviceInfoAdapter. Pulling down calls onRefresh, which checks
 * network and login through UserService; getDeviceInfo then requests the detail for the model's
 * GUID. The response is parsed into an AuthResult. On success the adapter gets the new model and
 * the refresh time is stamped; otherwise an API error hint or a toast is shown. Each outcome stops
 * the list's refresh and load-more indicators, and leaving the screen slides it out to the right.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.common.DeviceInfoAdapter;
import cn.fenvinor.view.refreshlistview.RefreshListView;

import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;
import com.fenvinor.applibs.InternetVersion.model.DeviceDetailModel;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.constant.InetURL;

import java.util.Date;
import java.util.List;

public class DeviceInfoActivity extends Activity implements View.OnClickListener, RefreshListView.RefreshListViewListener {

    private static String TAG = DeviceInfoActivity.class.getSimpleName();

    private RelativeLayout back;
    private RefreshListView listView;
    private DeviceInfoAdapter adapter;
    private DeviceDetailModel deviceDetailModel;
    private String guid;
    private UserService userService;

    /**
     * Kept so the anonymous network callbacks can use the activity as a Context for toasts and
     * error hints.
     */
    private DeviceInfoActivity _activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialization
        LangHelper.initLanguage(getBaseContext());
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_info);

        // Integrate into the system bar
        SystemBarHelper.integrationStatusBar(this);
        _activity = this;
        userService = UserService.getmInstance();

        //initialize the view
        back = (RelativeLayout) findViewById(R.id.base_btn_go_back);
        back.setOnClickListener(this);
        listView = (RefreshListView) findViewById(R.id.web_device_info);

        Intent intent = super.getIntent();
        Bundle build = intent.getExtras();
        // If no model arrives, guid, adapter and the refresh listener stay unset, so the list
        // stays empty and pulling it never reaches onRefresh.
        deviceDetailModel = (DeviceDetailModel) build.getSerializable("info");

        if (deviceDetailModel != null) {
            guid = deviceDetailModel.getDeviceGUID();

            //initialize data
            adapter = new DeviceInfoAdapter(this, deviceDetailModel);
            listView.setAdapter(adapter);

            //set Listener for listview
            listView.setRefreshListViewListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered
        finish();
    }

    @Override
    public void onRefresh() {
        // When offline or logged out, the indicators are stopped at once so the pull animation
        // does not stay on screen.
        boolean isNetFlag = userService.isNetworkAndIsLogin(_activity);
        if (isNetFlag) {
            getDeviceInfo();
        } else {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * Left empty, so only pull-to-refresh is served.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Get device information
     */
    private void getDeviceInfo() {

        List<OkHttpUtils.Param> params = UserService.getParams("guid", guid);
        // The GUID goes into the query string as well as into the params list passed to getData.
        String url = InetURL.getInstance().GetDevicesDetail(getBaseContext()) + "?guid=" + guid;
        userService.getData(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                LogUtils.d(TAG, "返回数据" + response);
                AuthResult<DeviceDetailModel> authResultDetail = DeviceListHelp.getDeviceDetail(response);
                // The indicators are stopped before the result is inspected, so success, API error
                // and parse failure all end the animation.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (authResultDetail != null) {
                    if (authResultDetail.isSuccess()) {
                        deviceDetailModel = authResultDetail.getModel();
                        // The timestamp is updated only when the server reports success, and only
                        // to the minute.
                        listView.setRefreshTime(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
                        // A successful reply without a model keeps the data already shown.
                        if (deviceDetailModel != null) {
                            adapter.setData(deviceDetailModel);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // NetMsgHint turns an API error into a message; without one, the generic
                        // detail-failure toast is shown.
                        ApiErrorModel apiErrorModel = authResultDetail.getApiErrorModel();
                        if (apiErrorModel != null) {
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.web_get_card_detail_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    getDeviceDetailFail();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                listView.stopRefresh();
                listView.stopLoadMore();
                // Transport failures skip parsing and are reported through NetMsgHint's exception
                // mapping.
                NetMsgHint.ExceptionCode(exception, _activity);
            }
        }, params);
    }

    /**
     * Failed to get device information
     */
    private void getDeviceDetailFail() {

        listView.stopRefresh();
        listView.stopLoadMore();
        Toast.makeText(_activity, _activity.getString(R.string.web_get_card_detail_fail), Toast.LENGTH_SHORT).show();
    }

    // Slide out to the right
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

}
