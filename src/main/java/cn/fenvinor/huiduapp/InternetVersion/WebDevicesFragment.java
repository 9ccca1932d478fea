/*
 * Lists the logged-in user's online devices in a pull-to-refresh list, with load-more paging. When
 * logged in, onResume loads page 0; when not, it shows a login prompt. getDevices sends the
 * request through the UserService singleton. Its callback parses the reply with DeviceListHelp
 * into authResultList, updateDevices merges that into devicesList, and checkDeviceList switches
 * between the list and the empty states through controlViewShow. isPullDownRefresh and
 * deviceLoadCountIndex are shared state, set by onResume, onRefresh, onLoadMore and network
 * changes and read when a request is built and its reply merged. Returning from a device detail
 * screen with result 1 skips the next reload.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.common.InetDeviceListAdapter;
import cn.fenvinor.view.refreshlistview.RefreshListView;

import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;
import com.fenvinor.applibs.InternetVersion.model.DeviceModel;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.entity.enumeration.InetApiError;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.constant.InetURL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebDevicesFragment extends Fragment implements View.OnClickListener, RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener, UserService.HDNetworkStatusChangedListener {
    private static String TAG = WebDevicesFragment.class.getSimpleName();
    private DevicesActivity _activity;
    private RefreshListView listView;
    private InetDeviceListAdapter mAdapter;
    private LinearLayout noDevicesLinear;
    private ImageView noDevsImg;
    private TextView noDevsTxt;
    private Button noDevsLogin;
    private Button noDevsFlush;
    private ImageView addDevice;
    private FrameLayout devicesFrame;
    private ProgressBar loading;
    /**
     * Gates the error toasts and hints. It stays false until setUserVisibleHint(true) is called,
     * and while false, failures are silent.
     */
    private boolean isVisibleToUser;
    private boolean isNextActivityBack = false;
    private UserService userService;
    /**
     * Page of the last load-more that returned devices. A pull-down requests this page, and a
     * load-more requests the next one.
     */
    private int deviceLoadCountIndex = 0;
    private boolean isPullDownRefresh = true;
    /**
     * The last parsed reply. It is replaced on each successful response and read only by
     * updateDevices.
     */
    private AuthResult<List<DeviceModel>> authResultList;
    private List<DeviceModel> devicesList = new ArrayList<DeviceModel>();
    /**
     * The four display states that controlViewShow accepts.
     */
    private final int SHOW_DEVICES = 0;
    private final int NO_DEVICES_TO_LOADING = 1;
    private final int NO_DEVICES_TO_FLUSH = 2;
    private final int NO_DEVICES_TO_LOGIN = 3;

    public WebDevicesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  DevicesActivity) {
            this._activity = (DevicesActivity) activity;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than in onCreateView, so the same adapter is given to
        // each new list view.
        mAdapter = new InetDeviceListAdapter(getActivity());
        userService = UserService.getmInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_devices, container, false);
        noDevicesLinear = (LinearLayout) view.findViewById(R.id.web_devices_linear);
        loading = (ProgressBar) view.findViewById(R.id.web_devices_progress);
        noDevsImg = (ImageView) view.findViewById(R.id.web_devices_img_nodevs);
        noDevsTxt = (TextView) view.findViewById(R.id.web_devices_txt_hint);
        noDevsLogin = (Button) view.findViewById(R.id.web_devices_btn_login);
        noDevsFlush = (Button) view.findViewById(R.id.web_devices_btn_flush);
        devicesFrame = (FrameLayout) view.findViewById(R.id.web_devices_frame);
        listView = (RefreshListView) view.findViewById(R.id.web_devices_listview);
        addDevice = (ImageView) view.findViewById(R.id.adddevice);
        addDevice.setVisibility(View.GONE);

        noDevsLogin.setOnClickListener(this);
        noDevsFlush.setOnClickListener(this);

        listView.setAdapter(mAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setRefreshListViewListener(this);//注册自定义下拉监听器
        listView.setOnItemClickListener(this);//Item的点击监听器
        listView.setPullLoadEnable(true);
        return view;
    }
    //控制视图显示不同状态
    private void controlViewShow(int showType){
        // SHOW_DEVICES only swaps the two containers and leaves the hint widgets as they were. The
        // other three states show the empty area with a spinner, a refresh button or a login
        // button.
        switch (showType) {
            case SHOW_DEVICES:
                devicesFrame.setVisibility(View.VISIBLE);
                noDevicesLinear.setVisibility(View.GONE);
                break;
            case NO_DEVICES_TO_LOADING:
                devicesFrame.setVisibility(View.GONE);
                noDevicesLinear.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                noDevsImg.setVisibility(View.GONE);
                noDevsTxt.setText(_activity.getString(R.string.web_loading));
                noDevsLogin.setVisibility(View.GONE);
                noDevsFlush.setVisibility(View.GONE);
                break;
            case NO_DEVICES_TO_FLUSH:
                devicesFrame.setVisibility(View.GONE);
                noDevicesLinear.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                noDevsImg.setVisibility(View.VISIBLE);
                noDevsTxt.setText(_activity.getString(R.string.nothing_devices));
                noDevsFlush.setVisibility(View.VISIBLE);
                noDevsLogin.setVisibility(View.GONE);
                break;
            case NO_DEVICES_TO_LOGIN:
                devicesFrame.setVisibility(View.GONE);
                noDevicesLinear.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                noDevsImg.setVisibility(View.VISIBLE);
                noDevsTxt.setText(_activity.getString(R.string.web_user_no_login));
                noDevsFlush.setVisibility(View.GONE);
                noDevsLogin.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id)
        {
            case R.id.web_devices_btn_login:
                Intent intent = new Intent();
                intent.setClass(_activity, UserLoginActivity.class);
                // Login is started without a result; on return, onResume reloads the list if the
                // user is now logged in.
                _activity.startActivity(intent);
                _activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case R.id.web_devices_btn_flush:
                // With no network, the refresh tap changes nothing and shows no message.
                if (userService.isNetwork(_activity)) {
                    boolean isLogin = userService.isLogin(_activity);
                    if (isLogin) {
                        controlViewShow(NO_DEVICES_TO_LOADING);
                        getDevices();
                    } else {
                        controlViewShow(NO_DEVICES_TO_LOGIN);
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The network-change listener is held only between onStart and onStop.
        userService.setHdNetworkStatusChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        userService.setHdNetworkStatusChangedListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a detail screen returns result 1, the resume that follows keeps the current list
        // instead of reloading it, and the flag is then cleared for later resumes.
        if (!isNextActivityBack) {
            boolean isLogin = userService.isLogin(_activity);
            if (isLogin){
                isPullDownRefresh = true;
                deviceLoadCountIndex = 0;
                controlViewShow(NO_DEVICES_TO_LOADING);
                getDevices();
            }else{
                controlViewShow(NO_DEVICES_TO_LOGIN);
            }
        }
        isNextActivityBack = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The row position is shifted down by one, so row 1 opens devicesList index 0.
        bundle.putString("guid", devicesList.get(position-1).getGuid());
        intent.putExtras(bundle);
        intent.setClass(_activity, DevicesDetailActivity.class);
        // This uses the fragment's own startActivityForResult, so the result arrives in
        // onActivityResult here. Android delivers it before the onResume that follows.
        startActivityForResult(intent, 0);
        _activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }
    private void updateDevices(){
        // Both indicators are stopped whichever request ran, and the refresh time is stamped even
        // if the request failed.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm"));
        InetApiError statusCode;
        if(authResultList!=null){
            if(authResultList.isSuccess()) {
                List<DeviceModel> list = authResultList.getModel();
                // Pull-down replaces the list; load-more appends to it. Example: after a refresh
                // the index is 0 and a load-more asks for page 1. If that returns devices, the
                // index becomes 1 and the next load-more asks for page 2. If page 2 is empty, the
                // index stays 1 and page 2 is asked for again.
                if(isPullDownRefresh){
                    devicesList.clear();
                }else{
                    if(list != null && list.size() > 0){
                        //真实加载下一页
                        deviceLoadCountIndex += 1;
                    }
                }
                if (list != null) {
                    devicesList.addAll(list);
                }
            }else{
                // On a failed reply, devicesList is left unchanged; only the hint differs, an API
                // error mapping or a generic toast.
                ApiErrorModel apiErrorModel = authResultList.getApiErrorModel();
                if (apiErrorModel != null) {
                    if (isVisibleToUser) {
                        statusCode = apiErrorModel.getApiError();
                        NetMsgHint.apiErrorCodeHint(statusCode, _activity);
                    }
                }else{
                    //设备列表请求失败
                    if (isVisibleToUser) {
                        Toast.makeText(_activity, _activity.getString(R.string.web_get_devicesList_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // This runs even when no reply was parsed, so the view always matches the current contents
        // of devicesList.
        checkDeviceList();
    }
    private void checkDeviceList(){
        // The adapter receives this same list object, not a copy, before it is told to redraw.
        if (devicesList != null && devicesList.size() > 0){
            mAdapter.setData(devicesList);
            mAdapter.notifyDataSetChanged();
            controlViewShow(SHOW_DEVICES);
        }else{
            controlViewShow(NO_DEVICES_TO_FLUSH);
        }
    }
    protected void getDevices(){
        String offSetHour = DateUtils.getoffSetHour();
        List<OkHttpUtils.Param> params ;
        // The mode is whatever the last onRefresh or onLoadMore set. onResume reloads from page 0;
        // the refresh button calls this without setting it, so it repeats the last mode and page.
        if(isPullDownRefresh){
            //下拉刷新
            params = UserService.getParams("offSetHour", offSetHour, "PageIndex", String.valueOf(deviceLoadCountIndex));
        }else{
            //加载下一页
            params = UserService.getParams("offSetHour", offSetHour, "PageIndex", String.valueOf(deviceLoadCountIndex + 1));
        }
        // offSetHour is sent twice, in the URL query and among the request params.
        String url = InetURL.getInstance().GetDevices(_activity)+ "?offSetHour=" + offSetHour;
        this.userService.getData(url,
                new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Replies that arrive after the fragment is detached are dropped, so no
                        // views or resources are touched then.
                        if(isAdded()){
                            LogUtils.d(TAG, "返回数据"+ response);
                            authResultList = DeviceListHelp.getDeviceList(response);
                            updateDevices();
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        if(isAdded()){
                            // A network failure keeps the devices already shown and only ends the
                            // refresh indicators.
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            checkDeviceList();
                            if (isVisibleToUser) {
                                NetMsgHint.ExceptionCode(e, _activity);
                            }
                        }
                    }
                }, params);
    }
    @Override
    public void onRefresh() {
        // Pull-down always restarts at page 0 and replaces the list.
        isPullDownRefresh = true;
        deviceLoadCountIndex = 0;
        boolean isLogin = userService.isLogin(_activity);
        if (isLogin){
            getDevices();
        }else{
            controlViewShow(NO_DEVICES_TO_LOGIN);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more leaves the index alone; only a non-empty reply in updateDevices advances it.
        isPullDownRefresh = false;
        boolean isLogin = userService.isLogin(_activity);
        if (isLogin){
            getDevices();
        }else{
            controlViewShow(NO_DEVICES_TO_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any child screen returning result 1 suppresses the next
        // reload.
        if (resultCode == 1){
            //设备详情界面返回
            isNextActivityBack = true;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void networkStautusChanged(UserService.UserServiceNetworkType type, boolean isNetwork) {
        // A network change empties the list and resets paging to page 0, then shows the empty
        // refresh state without fetching.
        devicesList.clear();
        isPullDownRefresh = true;
        deviceLoadCountIndex = 0;
        checkDeviceList();
    }
}
