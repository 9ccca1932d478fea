/*
 * Shows the detail screen for one device and the actions available on it, with data fetched from a
 * web service using the device GUID passed in the launch intent. onCreate wires the views, then
 * getDeviceDetail loads deviceDetailModel. Most later actions read that model, so they assume the
 * detail request already succeeded. The update-program button either reopens the program recorded
 * in the local database as last operated on this device, or slides in a panel listing matching
 * programs fetched from the server. Picking or creating a program in that panel records it as the
 * latest program and then opens the program editor. mProgramListOn tracks whether the panel is
 * open and is shared by the click, back and creation paths.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.ProgramParams;
import cn.fenvinor.view.ButtonGroup;

import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;
import com.fenvinor.applibs.InternetVersion.model.DeviceDetailModel;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponseToFail;
import com.fenvinor.applibs.InternetVersion.model.LatterlyOperateProgram;
import com.fenvinor.applibs.InternetVersion.model.ProgramViewModel;
import com.fenvinor.applibs.InternetVersion.model.program.NewProgramModel;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.data.DatabaseProvider;
import com.fenvinor.applibs.constant.InetURL;
import com.fenvinor.applibs.entity.enumeration.ProgramStatus;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 设备详情页
 */
public class DevicesDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag used when dumping raw server responses.
     */
    private static String TAG = "DevicesDetailActivity";
    /**
     * Points at this activity so that anonymous callbacks and listeners can reach it, where `this`
     * would be the callback object.
     */
    private DevicesDetailActivity _activity;
    private UserService userService;
    private TextView title;
    /**
     * Filled from the latest-program response by getDeviceCorrelationGuid on success, together
     * with matchGuid; otherwise both keep their defaults.
     */
    private int matchId;//匹配节目ID
    private String matchGuid = null;//匹配节目GUID
    /**
     * Device GUID taken from the launching intent's "guid" extra; it is sent with every device
     * request and passed on to the brightness and switch screens.
     */
    private String guid;//设备GUID
    private ImageView devDetail;
    /**
     * Set to true only in the success branch of getDeviceCorrelationGuid; every failure path there
     * sets it back to false.
     */
    private boolean isDeviceCorrelationGuidSuccess = false;//返回是否成功获取匹配节目GUID，默认false
    private FrameLayout detailFrame;
    private TextView loadingHint;
    /**
     * Full-screen loading overlay, shown in place of detailFrame while the detail or
     * latest-program request runs.
     */
    private LinearLayout loadingView;
    /**
     * Loading area inside the program panel, shown while the matching-program list is fetched;
     * loadingHint2 and progressBar2 belong to it.
     */
    private LinearLayout loadingView2;
    private TextView loadingHint2;
    private ProgressBar progressBar2;
    /**
     * Null until getDeviceDetail succeeds. enterProgramEdit, the database read and write, and both
     * create-program paths dereference it without a check.
     */
    private DeviceDetailModel deviceDetailModel;//设备详情
    private TextView updateProgram;//更新节目按钮
    /**
     * Cached latest-program record for this device. It is reloaded from the database before each
     * list refresh and on each update-program tap, and the adapter reads it to highlight the
     * matching row.
     */
    private LatterlyOperateProgram latterlyOperateProgram;//最近操作的节目
    /**
     * btnCreateProgram is shown when idle and btnCreateProgramIng while a create request runs;
     * every outcome of toListViewCreateNewProgram swaps the two back.
     */
    private ButtonGroup btnCreateProgram;
    private ButtonGroup btnCreateProgramIng;

    /**
     * True from the moment the panel starts sliding in until it is told to hide. Opening only
     * while it is false stops repeated taps from replaying the animation and sending the list
     * request again.
     */
    private boolean mProgramListOn;

    /**
     * Views moved by showProgramList and hideProgramList: the panel and its overlay slide or fade
     * in, while the bottom buttons, ripple and list button move out.
     */
    private View mProgramList;
    private View mAvailProgram;
    private ListView mProgramListView;
    private View mRippleContainer;
    private View mBottomBtn;

    private ImageButton mBtnProgramList;

    /**
     * Last list returned by the server. The adapter holds its own copy, and item clicks index into
     * this list, so the two must stay in the same order.
     */
    private List<ProgramViewModel> programsList;
    private ProgramListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language is applied before super.onCreate so that resources inflated by the layout use
        // the chosen locale.
        LangHelper.initLanguage(getBaseContext());
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects window
        // features requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_devices_detail);
        SystemBarHelper.integrationStatusBar(this);
        _activity = this;

        Intent intent = super.getIntent();
        // The launching intent must carry extras with a "guid" string, because getExtras() returns
        // null when an intent has none.
        guid = intent.getExtras().getString("guid");
        this.initView();

        // userService must be set before getDeviceDetail, which sends its request through it. The
        // listeners set in initView use it only later, on click.
        userService = UserService.getmInstance();
        getDeviceDetail();//获取卡片详情
    }

    private void initView() {
        loadingView = (LinearLayout) findViewById(R.id.web_device_detail_linear);
        loadingHint = (TextView) findViewById(R.id.web_devices_txt_hint);
        loadingView2 = (LinearLayout) findViewById(R.id.web_device_detail_linear_2);
        progressBar2 = (ProgressBar) findViewById(R.id.web_device_detail_progress_2);
        loadingHint2 = (TextView) findViewById(R.id.web_devices_txt_hint_2);
        detailFrame = (FrameLayout) findViewById(R.id.web_device_detail_frame);
        devDetail = (ImageView) findViewById(R.id.web_device_img_detail);

        mRippleContainer = findViewById(R.id.ripple_container);
        mBottomBtn = findViewById(R.id.bottom_btn);
        mProgramList = findViewById(R.id.program_list);
        mAvailProgram = findViewById(R.id.avail_program);
        mProgramListView = (ListView) findViewById(R.id.program_listview);
        mBtnProgramList = (ImageButton) findViewById(R.id.btn_program_list);
        updateProgram = (TextView) findViewById(R.id.btn_update_program);

        View ripple = findViewById(R.id.ripple_bg);
        // The ripple behind the central button is animated once here; its duration and repetition
        // come from the animation resource.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ripple_anim);
        ripple.startAnimation(animation);

        btnCreateProgram = (ButtonGroup) findViewById(R.id.btn_create_program);
        btnCreateProgramIng = (ButtonGroup) findViewById(R.id.btn_create_program_ing);
        // Any index reported by the create-program button group starts a new program, after the
        // network and login check passes.
        btnCreateProgram.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index) {
                if (userService.isNetworkAndIsLogin(_activity)) {
                    toListViewCreateNewProgram();
                }
            }
        });

        // The adapter is attached while still empty; rows appear only once getMatchProgramList
        // succeeds and calls refreshProgramList.
        initProgramList();

        title = (TextView) findViewById(R.id.txt_title);

        //注册按钮监听事件
        mBtnProgramList.setOnClickListener(this);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_datetime).setOnClickListener(this);
        findViewById(R.id.btn_switch).setOnClickListener(this);
        findViewById(R.id.btn_brightness).setOnClickListener(this);
        findViewById(R.id.web_device_img_video_monitoring).setOnClickListener(this);
        updateProgram.setOnClickListener(this);
        devDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nearly every branch first calls isNetworkAndIsLogin and skips the action when it returns
        // false. Only going back and the null-model toast skip that check.
        int id = v.getId();
        switch (id) {
            case R.id.btn_go_back:
                onBackPressed();
                break;
            case R.id.web_device_img_detail://点击查看卡片详情
                // The info screen opens only after the detail model has loaded; before that, or if
                // loading failed, a toast is shown.
                if (deviceDetailModel != null) {
                    if (userService.isNetworkAndIsLogin(_activity)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The whole detail model is handed to the info screen as a Serializable
                        // under the key "info".
                        bundle.putSerializable("info", deviceDetailModel);
                        intent.putExtras(bundle);
                        intent.setClass(this, DeviceInfoActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.web_get_card_detail_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.web_device_img_video_monitoring://视频监控
                if (userService.isNetworkAndIsLogin(_activity)) {
                    getVideoMonitoring();
                }
                break;
            case R.id.btn_update_program://更新节目
                // Re-read from the database on each tap, so a record written earlier in this
                // session, such as from a list pick, is picked up.
                latterlyOperateProgram = readLatterlyOperaProgramDb();
                if (null == latterlyOperateProgram) {
                    // With no stored program, the panel opens so the user can pick one; the flag
                    // check ignores taps while the panel is already open.
                    if (userService.isNetworkAndIsLogin(_activity) && !mProgramListOn) {
                        mProgramListOn = true;
                        showProgramList();
                        getMatchProgramList();
                    }
                } else {
                    // With a stored program, the list is skipped and that program is reopened
                    // directly. writeLatterlyOperateProgramDb stores no name, so programName stays
                    // unset here.
                    ProgramParams param = new ProgramParams();
                    param.webProgramId = latterlyOperateProgram.getWebProgramId();
                    param.programId = latterlyOperateProgram.getProgramId();
                    param.programType = latterlyOperateProgram.getProgramType();
                    param.lastModify = latterlyOperateProgram.getLastModify();
                    enterProgramEdit(param);
                }
                break;
            // This button always opens the panel, even when a latest program is recorded, so the
            // user can switch to another program.
            case R.id.btn_program_list:
                if (userService.isNetworkAndIsLogin(_activity) && !mProgramListOn) {
                    mProgramListOn = true;
                    showProgramList();
                    getMatchProgramList();
                }
                break;
            case R.id.btn_datetime:
                if (userService.isNetworkAndIsLogin(_activity)) {
                    setTime();
                }
                break;
            case R.id.btn_brightness:
                if (userService.isNetworkAndIsLogin(_activity)) {
                    Intent intent = new Intent();
                    // The brightness and switch screens receive only the device GUID, as the
                    // "guid" extra.
                    intent.putExtra("guid", guid);
                    intent.setClass(_activity, DeviceBrightnessActivity.class);
                    _activity.startActivity(intent);
                    this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
                break;
            case R.id.btn_switch:
                if (userService.isNetworkAndIsLogin(_activity)) {
                    Intent intent = new Intent();
                    intent.putExtra("guid", guid);
                    intent.setClass(_activity, DeviceSwitchActivity.class);
                    _activity.startActivity(intent);
                    this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
                break;
            default:
                break;
        }
    }

    private void initProgramList() {
        mListAdapter = new ProgramListAdapter();
        mProgramListView.setAdapter(mListAdapter);
        mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userService.isNetworkAndIsLogin(_activity)) {
                    // position indexes programsList directly. This works because
                    // refreshProgramList copied the whole list into the adapter in the same order.
                    ProgramViewModel entity = programsList.get(position);
                    ProgramParams param = new ProgramParams();
                    param.webProgramId = entity.getID();
                    param.programId = entity.getProgramGuid();
                    param.programType = entity.getCatena();
                    param.programName = entity.getName();
                    // lastModify holds the epoch milliseconds of the server's last-modified date.
                    param.lastModify = entity.getLastModified().getTime();

                    // The panel is closed and the flag cleared before the editor opens, so coming
                    // back shows the normal buttons and the panel can be reopened.
                    hideProgramList();
                    mProgramListOn = false;

                    // Recorded before the editor opens, so the next update-program tap goes
                    // straight back to this program.
                    writeLatterlyOperateProgramDb(param, true);//写入最近操作的节目
                    enterProgramEdit(param);
                }
            }
        });
    }

    /**
     * Adds the card's ID, GUID, name and size from deviceDetailModel to the program parameters,
     * marks the program as a web program, and opens the editor with request code 0.
     */
    private void enterProgramEdit(ProgramParams param) {
        Intent intent = new Intent(_activity, FcProgramActivity.class);
        param.isWebProgram = 1;
        param.cardId = deviceDetailModel.getDeviceID();
        param.cardGuid = deviceDetailModel.getDeviceGUID();
        param.cardName = deviceDetailModel.getDeviceName();
        param.width = deviceDetailModel.getWidth();
        param.height = deviceDetailModel.getHeight();
        intent.putExtra("params", param);
        startActivityForResult(intent, 0);
    }

    private void showProgramList() {
        // First phase: the bottom buttons slide down by their own height, the ripple scales to
        // zero and the list button fades from 0.8 to 0. Heights are read now, so the views must
        // already be laid out.
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(mBottomBtn, "translationY", 0, mBottomBtn.getHeight());
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mRippleContainer, "scaleX", 1, 0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(mRippleContainer, "scaleY", 1, 0);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(mBtnProgramList, "alpha", 0.8f, 0f);
        final AnimatorSet set0 = new AnimatorSet();
        set0.playTogether(anim0, anim1, anim2, anim3);
        set0.setDuration(300);

        // Second phase: the panel slides up from its own height to 0 and the overlay fades in to
        // 0.8 alpha; both phases last 300 ms.
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(mProgramList, "translationY", mProgramList.getHeight(), 0);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(mAvailProgram, "alpha", 0, 0.8f);
        final AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(anim4, anim5);
        set1.setDuration(300);

        // The listener is added after start, but it still fires because the set ends 300 ms later
        // on the same thread.
        set0.start();
        set0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The panel and overlay become visible only after the buttons have left, so they
                // are never drawn on top of the buttons.
                mProgramList.setVisibility(View.VISIBLE);
                mAvailProgram.setVisibility(View.VISIBLE);
                set1.start();
            }
        });
    }

    private void hideProgramList() {
        // Reverses showProgramList: the panel slides down by its height and the overlay fades out,
        // then the buttons, ripple and list button come back. The panel stays VISIBLE afterwards;
        // it is only moved out of view and made transparent.
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(mProgramList, "translationY", 0, mProgramList.getHeight());
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mAvailProgram, "alpha", 0.8f, 0f);
        final AnimatorSet set0 = new AnimatorSet();
        set0.playTogether(anim0, anim1);
        set0.setDuration(300);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(mBottomBtn, "translationY", mBottomBtn.getHeight(), 0);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(mRippleContainer, "scaleX", 0, 1);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(mRippleContainer, "scaleY", 0, 1);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(mBtnProgramList, "alpha", 0f, 0.8f);
        final AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(anim2, anim3, anim4, anim5);
        set1.setDuration(300);

        set0.start();
        set0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                set1.start();
            }
        });
    }

    private void refreshProgramList() {
        // Does nothing until a list has arrived. setData replaces the adapter's contents, and
        // notifyDataSetChanged redraws the rows.
        if (null != mListAdapter && null != programsList) {
            mListAdapter.setData(programsList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取设备详情
     */
    private void getDeviceDetail() {
        // The detail frame is hidden behind the loading overlay until the request finishes.
        loadingView.setVisibility(View.VISIBLE);//显示加载布局
        loadingHint.setText(getString(R.string.web_get_card_info));
        detailFrame.setVisibility(View.GONE);//隐藏卡片详情

        String deviceInfo = InetURL.getInstance().GetDevicesDetail(_activity);
        List<OkHttpUtils.Param> params = UserService.getParams("guid", guid);
        // The GUID is both appended to the URL as a query string and passed in the parameter list
        // given to getData.
        String urlStr = deviceInfo + "?guid=" + guid;
        userService.getData(urlStr, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "返回数据" + response);
                AuthResult<DeviceDetailModel> authResultDetail = DeviceListHelp.getDeviceDetail(response);
                // Three outcomes: an unparsable response goes to getDeviceDetailFail; a
                // server-reported failure shows the API error or a toast; success fills the
                // screen. Both failure paths close the screen.
                if (null != authResultDetail) {
                    if (authResultDetail.isSuccess()) {
                        deviceDetailModel = authResultDetail.getModel();
                        // The video button is hidden when the camera id is null or blank; for
                        // example, "  " trims to length 0. INVISIBLE keeps its space in the layout
                        // so that the other buttons don't shift.
                        if (null == deviceDetailModel.getCameraId() || deviceDetailModel.getCameraId().trim().length() == 0) {
                            findViewById(R.id.web_device_img_video_monitoring).setVisibility(View.INVISIBLE);
                        }
                        title.setText(deviceDetailModel.getDeviceName());
                        loadingView.setVisibility(View.GONE);//隐去加载布局
                        // The hint is reset to the generic loading text so the overlay reads
                        // correctly the next time it is shown.
                        loadingHint.setText(_activity.getString(R.string.web_loading));
                        detailFrame.setVisibility(View.VISIBLE);//显示卡片详情
                    } else {
                        ApiErrorModel apiErrorModel = authResultDetail.getApiErrorModel();
                        if (apiErrorModel != null) {
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.web_get_card_info_fail), Toast.LENGTH_SHORT).show();
                        }
                        // The screen closes because its actions need the detail model, and no
                        // retry is offered.
                        _activity.finish();
                    }
                } else {
                    getDeviceDetailFail();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Network exceptions also close the screen, after NetMsgHint reports the error.
                NetMsgHint.ExceptionCode(e, _activity);
                _activity.finish();
                LogUtils.d(TAG, "请求服务器出错" + e.getLocalizedMessage());
            }
        }, params);
    }

    /**
     * Used when the response cannot be parsed at all; it shows a toast and closes the screen.
     */
    private void getDeviceDetailFail() {
        Toast.makeText(_activity, _activity.getString(R.string.web_get_card_info_fail), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 获取设备卡片最新可用节目GUID
     */
    private void getDeviceCorrelationGuid() {
        // Reuses the full-screen overlay. Every callback branch hides it again and shows the
        // detail frame.
        loadingView.setVisibility(View.VISIBLE);//显示加载布局
        loadingHint.setText(getString(R.string.web_get_card_match_program));
        detailFrame.setVisibility(View.GONE);//隐藏卡片详情

        List<OkHttpUtils.Param> params = UserService.getParams("deviceGuid", guid);

        userService.getData(InetURL.getInstance().GetLastestProgram(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "返回数据" + response);
                AuthResult<NewProgramModel> authResult = DeviceListHelp.getNewProgram(response);
                if (null != authResult) {
                    if (authResult.isSuccess()) {
                        // On success, the server's program GUID and numeric id are kept as
                        // matchGuid and matchId.
                        isDeviceCorrelationGuidSuccess = true;
                        NewProgramModel model = authResult.getModel();
                        matchGuid = model.getProgramId();
                        matchId = model.getId();
                    } else {
                        ApiErrorModel apiErrorModel = authResult.getApiErrorModel();
                        if (apiErrorModel != null) {
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.web_get_card_match_program_fail), Toast.LENGTH_SHORT).show();
                        }
                        isDeviceCorrelationGuidSuccess = false;
                    }
                } else {
                    getDeviceCorrelationGuidFail();
                }

                // The overlay is hidden whatever the parsed result was, so the screen never stays
                // stuck on loading.
                loadingView.setVisibility(View.GONE);//隐去加载布局
                loadingHint.setText(_activity.getString(R.string.web_loading));
                detailFrame.setVisibility(View.VISIBLE);//显示卡片详情
            }

            @Override
            public void onFailure(Exception e) {
                loadingView.setVisibility(View.GONE);//隐去加载布局
                loadingHint.setText(_activity.getString(R.string.web_loading));
                detailFrame.setVisibility(View.VISIBLE);//显示卡片详情
                isDeviceCorrelationGuidSuccess = false;
                NetMsgHint.ExceptionCode(e, _activity);
            }
        }, params);
    }

    private void getDeviceCorrelationGuidFail() {
        isDeviceCorrelationGuidSuccess = false;
        Toast.makeText(_activity, _activity.getString(R.string.web_get_card_match_program_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取设备匹配的节目列表
     */
    private void getMatchProgramList() {
        // The list area shows a spinner and hint in place of the ListView until the response
        // arrives.
        loadingView2.setVisibility(View.VISIBLE);//显示加载布局
        progressBar2.setVisibility(View.VISIBLE);//显示加载进度条
        loadingHint2.setText(getString(R.string.web_get_card_match_programsList));
        mProgramListView.setVisibility(View.GONE);

        String offSetHour = DateUtils.getoffSetHour();
        // The request carries the value from DateUtils.getoffSetHour together with the device
        // GUID.
        List<OkHttpUtils.Param> params = UserService.getParams("offSetHour", offSetHour, "deviceGuid", guid);

        userService.getData(InetURL.getInstance().GetMatchProgramList(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "返回数据" + response);
                AuthResult<List<ProgramViewModel>> authResultList = DeviceListHelp.getMatchProgramList(response);
                if (null != authResultList) {
                    if (authResultList.isSuccess()) {
                        programsList = authResultList.getModel();
                        loadingView2.setVisibility(View.GONE);//隐去加载布局
                        loadingHint2.setText(getString(R.string.web_get_card_match_programsList));
                        mProgramListView.setVisibility(View.VISIBLE);

                        //获得数据库中操作记录
                        latterlyOperateProgram = readLatterlyOperaProgramDb();
                        refreshProgramList();
                    } else {
                        // On failure, only the spinner is hidden: the hint switches to the failure
                        // text and the list stays hidden. Closing the panel with back clears
                        // mProgramListOn, so the next tap fetches the list again.
                        loadingHint2.setText(_activity.getString(R.string.web_get_card_match_programsList_fail));
                        progressBar2.setVisibility(View.GONE);
                        ApiErrorModel apiErrorModel = authResultList.getApiErrorModel();
                        if (apiErrorModel != null) {
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.web_get_card_match_programsList_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    getMatchProgramListFail();
                }

            }

            @Override
            public void onFailure(Exception e) {
                loadingHint2.setText(_activity.getString(R.string.web_get_card_match_programsList_fail));
                progressBar2.setVisibility(View.GONE);
                NetMsgHint.ExceptionCode(e, _activity);
            }
        }, params);
    }

    /**
     * Handles a response that cannot be parsed, leaving the panel in the same failed state as the
     * other failure paths.
     */
    private void getMatchProgramListFail() {
        loadingHint2.setText(_activity.getString(R.string.web_get_card_match_programsList_fail));
        progressBar2.setVisibility(View.GONE);
        Toast.makeText(_activity, _activity.getString(R.string.web_get_card_match_programsList_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 按钮更新新建节目
     */
    private void toBtnUpdateCreateProgram() {
        // The button is relabelled and made unclickable while the request runs; each callback
        // branch restores its label and clickability.
        updateProgram.setText(getString(R.string.creating_etc));
        updateProgram.setClickable(false);

        // The program type is derived from the device ID by CardHelper. The name is derived from
        // the device name with a timestamp suffix, and the width and height from the device.
        final String programType = CardHelper.getProgramTypeById(deviceDetailModel.getDeviceID()).toString();
        final String programName = generateName(deviceDetailModel.getDeviceName());

        List<OkHttpUtils.Param> params = UserService.getParams(
                "Catena", programType,
                "Name", programName,
                "width", "" + deviceDetailModel.getWidth(),
                "height", "" + deviceDetailModel.getHeight());

        userService.getData(InetURL.getInstance().CreateProgram(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, response);
                AuthResult<NewProgramModel> authResult = DeviceListHelp.getNewProgram(response);
                if (null != authResult) {
                    if (authResult.isSuccess()) {
                        //新建节目成功
                        NewProgramModel newProgramModel = authResult.getModel();
                        int webProgramId = newProgramModel.getId();
                        String programUUID = newProgramModel.getProgramId();

                        updateProgram.setText(_activity.getString(R.string.detail_operate_update_program));
                        updateProgram.setClickable(true);

                        ProgramParams param = new ProgramParams();
                        param.webProgramId = webProgramId;
                        param.programId = programUUID;
                        param.programType = programType;
                        param.programName = programName;
                        // A newly created program has no edit time yet, so lastModify is 0.
                        param.lastModify = 0;

                        writeLatterlyOperateProgramDb(param, true);//写入最近操作的节目

                        enterProgramEdit(param);
                    } else {
                        //新建节目失败
                        ApiErrorModel apiErrorModel = authResult.getApiErrorModel();
                        if (apiErrorModel != null) {
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.create_program_failed), Toast.LENGTH_SHORT).show();
                        }
                        updateProgram.setText(_activity.getString(R.string.detail_operate_update_program));
                        updateProgram.setClickable(true);
                    }
                } else {
                    Toast.makeText(_activity, _activity.getString(R.string.create_program_failed), Toast.LENGTH_SHORT).show();
                    updateProgram.setText(_activity.getString(R.string.detail_operate_update_program));
                    updateProgram.setClickable(true);
                }

            }

            @Override
            public void onFailure(Exception e) {
                //新建节目失败
                updateProgram.setText(_activity.getString(R.string.detail_operate_update_program));
                updateProgram.setClickable(true);
                NetMsgHint.ExceptionCode(e, _activity);
            }
        }, params);
    }

    /**
     * ListView新建节目
     */
    private void toListViewCreateNewProgram() {
        // The idle button is swapped for its in-progress twin to block a second create while the
        // request runs.
        btnCreateProgram.setVisibility(View.GONE);
        btnCreateProgramIng.setVisibility(View.VISIBLE);

        final String programType = CardHelper.getProgramTypeById(deviceDetailModel.getDeviceID()).toString();
        final String programName = generateName(deviceDetailModel.getDeviceName());

        List<OkHttpUtils.Param> params = UserService.getParams(
                "Catena", programType,
                "Name", programName,
                "width", "" + deviceDetailModel.getWidth(),
                "height", "" + deviceDetailModel.getHeight());

        userService.getData(InetURL.getInstance().CreateProgram(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, response);
                AuthResult<NewProgramModel> authResult = DeviceListHelp.getNewProgram(response);
                if (null != authResult) {
                    if (authResult.isSuccess()) {
                        //新建节目成功
                        NewProgramModel newProgramModel = authResult.getModel();
                        int webProgramId = newProgramModel.getId();
                        String programUUID = newProgramModel.getProgramId();

                        btnCreateProgram.setVisibility(View.VISIBLE);
                        btnCreateProgramIng.setVisibility(View.GONE);

                        // On success, the panel closes before the editor opens, as it does for a
                        // list pick.
                        hideProgramList();
                        mProgramListOn = false;

                        ProgramParams param = new ProgramParams();
                        param.webProgramId = webProgramId;
                        param.programId = programUUID;
                        param.programType = programType;
                        param.programName = programName;
                        param.lastModify = 0;

                        writeLatterlyOperateProgramDb(param, true);//写入最近操作的节目

                        enterProgramEdit(param);
                    } else {
                        //新建节目失败
                        ApiErrorModel apiErrorModel = authResult.getApiErrorModel();
                        if (apiErrorModel != null) {
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.create_program_failed), Toast.LENGTH_SHORT).show();
                        }
                        // On every failure, the idle button comes back so the user can try again.
                        btnCreateProgram.setVisibility(View.VISIBLE);
                        btnCreateProgramIng.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(_activity, _activity.getString(R.string.create_program_failed), Toast.LENGTH_SHORT).show();
                    btnCreateProgram.setVisibility(View.VISIBLE);
                    btnCreateProgramIng.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception e) {
                //新建节目失败
                btnCreateProgram.setVisibility(View.VISIBLE);
                btnCreateProgramIng.setVisibility(View.GONE);
                NetMsgHint.ExceptionCode(e, _activity);
            }
        }, params);

    }

    private void setTime() {
        Calendar calendar = Calendar.getInstance();
        //换算成GMT时间
        String curGMTTime = DateUtils.formatDate(calendar.getTimeInMillis() / 1000, "yyyy-MM-dd HH:mm:ss");
        String setTime = InetURL.getInstance().SetTime(_activity);
        // The formatted time and the GUID go both into the query string and into the parameter
        // list.
        String url = setTime + "?guid=" + guid + "&time=" + curGMTTime;
        List<OkHttpUtils.Param> params = UserService.getParams("guid", guid, "time", curGMTTime);
        userService.getData(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "返回数据" + response);
                HDJsonResponse hDJsonResponse = new HDJsonResponse(response);
                if (null != hDJsonResponse) {
                    // The task counts as accepted only when the success flag is set and data
                    // equals "True" exactly; "true" falls into the failure branch.
                    if (hDJsonResponse.success && "True".equals(hDJsonResponse.data)) {
                        String messager = _activity.getString(R.string.task_already_commit);
                        Toast.makeText(_activity, messager, Toast.LENGTH_SHORT).show();
                    } else {
                        // Otherwise data is parsed as a failure payload so that its apiError code
                        // can be shown.
                        HDJsonResponseToFail hDJsonResponseToFail = new HDJsonResponseToFail(hDJsonResponse.data);
                        if (null != hDJsonResponseToFail) {
                            NetMsgHint.apiErrorCodeHint(hDJsonResponseToFail.apiError, _activity);
                        } else {
                            String messager = _activity.getString(R.string.task_commit_fail);
                            Toast.makeText(_activity, messager, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    String messager = _activity.getString(R.string.task_commit_fail);
                    Toast.makeText(_activity, messager, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                NetMsgHint.ExceptionCode(e, _activity);
            }
        }, params);
    }

    /**
     * 视频监控信息获取
     */
    private void getVideoMonitoring() {
        // The dialog gets the device's camera id. The video button that leads here is hidden when
        // that id is blank.
        GetVideoMonitoringDialog getVideoMonitoringDialog = new GetVideoMonitoringDialog(this, deviceDetailModel.getCameraId());
        getVideoMonitoringDialog.show();
        // Made non-cancelable, so tapping outside or pressing back does not dismiss it.
        getVideoMonitoringDialog.setCancelable(false);
    }

    /**
     * 最近编辑的节目数据写入数据库
     */
    private void writeLatterlyOperateProgramDb(ProgramParams param, boolean status) {
        // Builds a latest-program record for this device and saves it with xUtils saveOrUpdate,
        // which inserts or updates depending on the record's key.
        DbManager db = x.getDb(DatabaseProvider.getDatabase());
        LatterlyOperateProgram latterlyOperateProgram = new LatterlyOperateProgram();//实例化一个表对象。
        latterlyOperateProgram.setDeviceGUID(deviceDetailModel.getDeviceGUID());
        latterlyOperateProgram.setWebProgramId(param.webProgramId);
        latterlyOperateProgram.setProgramId(param.programId);
        latterlyOperateProgram.setProgramType(param.programType);
        latterlyOperateProgram.setStatus(status);
        // The operation time is stored to the minute, in the "yyyy-MM-dd HH:mm" pattern.
        latterlyOperateProgram.setLatterlyDate(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
        latterlyOperateProgram.setLastModify(param.lastModify);

        // Database errors are only printed; a failed write just means the program is not
        // remembered for the next tap.
        try {
            db.saveOrUpdate(latterlyOperateProgram);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得设备最近有操作的节目数据
     */
    private LatterlyOperateProgram readLatterlyOperaProgramDb() {
        // Returns the first row whose deviceGUID matches the current device, or null when there is
        // none or the query throws.
        DbManager db = x.getDb(DatabaseProvider.getDatabase());
        LatterlyOperateProgram latterlyOperateProgram = null;
        try {
            latterlyOperateProgram = db.selector(LatterlyOperateProgram.class)
                    .where("deviceGUID", "=", deviceDetailModel.getDeviceGUID())
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return latterlyOperateProgram;
    }

    private String generateName(String prefix) {
        // A null device name falls back to the default program name resource.
        if (null == prefix) {
            prefix = getString(R.string.default_program_name);
        }
        // The prefix is cut to 12 characters; for example, "LobbyScreen-North" (17 characters)
        // becomes "LobbyScreen-".
        if (prefix.length() > 12) {
            prefix = prefix.substring(0, 12);
        }
        // The suffix has ten digits (month, day, hour, minute, second), formatted in the US locale
        // so the digits are ASCII. Two names made in the same second with the same prefix are
        // identical.
        String time = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
        return prefix + '_' + time;
    }

    /**
     * Holds its own copy of the program list. setData replaces the whole copy, and getItemId
     * returns the row position.
     */
    private class ProgramListAdapter extends BaseAdapter {
        private List<ProgramViewModel> mProgramList;

        public ProgramListAdapter() {
            mProgramList = new ArrayList<ProgramViewModel>();
        }

        /**
         * The list must not be null; refreshProgramList checks this before calling.
         */
        public void setData(List<ProgramViewModel> list) {
            mProgramList.clear();
            mProgramList.addAll(list);
        }

        @Override
        public int getCount() {
            return mProgramList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProgramList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // New rows are inflated once and their child views cached in a tag holder; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(_activity, R.layout.item_program_list, null);
                holder = new ItemViewHolder();
                holder.program_type_icon = (ImageView) convertView.findViewById(R.id.program_type_icon);
                holder.program_Name = (TextView) convertView.findViewById(R.id.program_Name);
                holder.program_Size = (TextView) convertView.findViewById(R.id.program_Size);
                holder.program_ColorModel = (TextView) convertView.findViewById(R.id.program_ColorModel);
                holder.program_GrayModle = (TextView) convertView.findViewById(R.id.program_GrayModle);
                holder.program_time = (TextView) convertView.findViewById(R.id.program_time);
                holder.program_status = (TextView) convertView.findViewById(R.id.program_status);
                holder.list_itemProgram = (RelativeLayout) convertView.findViewById(R.id.list_itemProgram);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ProgramViewModel programViewModel = mProgramList.get(position);
            holder.program_Name.setText(programViewModel.getName());
            // The size is shown as width*height, for example 128*64.
            holder.program_Size.setText(programViewModel.getWidth() + "*" + programViewModel.getHeight());
            holder.program_ColorModel.setText(getString(R.string.device_FullColor));
            holder.program_GrayModle.setText(getProgramDefinition(programViewModel.getCatena()));
            // Only month and day of the last-modified date are shown, as MM/dd.
            holder.program_time.setText(DateUtils.formatDate(programViewModel.getLastModified(), "MM/dd"));

            holder.program_status.setVisibility(View.VISIBLE);
            holder.program_status.setText(getProgarmStatus(programViewModel));

            String programId = programViewModel.getProgramGuid();
            // A row is highlighted only when both its GUID and its web id match the stored record;
            // a null or empty GUID never matches. Every branch sets the background and icon,
            // because a recycled row would otherwise keep the previous row's look.
            if (latterlyOperateProgram != null) {
                if (programId != null && programId.length() > 0
                        && latterlyOperateProgram.getProgramId() != null
                        && programId.equals(latterlyOperateProgram.getProgramId())
                        && programViewModel.getID() == latterlyOperateProgram.getWebProgramId()
                        ) {
                    holder.list_itemProgram.setBackgroundColor(getResources().getColor(R.color.item_bg_seledtedprogram));
                    holder.program_type_icon.setImageResource(R.drawable.small_selected);
                } else {
                    holder.list_itemProgram.setBackgroundColor(getResources().getColor(R.color.item_bg_unseledtedprogram));
                    holder.program_type_icon.setImageResource(R.drawable.small_unselected);
                }
            } else {
                holder.list_itemProgram.setBackgroundColor(getResources().getColor(R.color.item_bg_unseledtedprogram));
                holder.program_type_icon.setImageResource(R.drawable.small_unselected);
            }
            return convertView;
        }

        private String getProgarmStatus(ProgramViewModel program) {
            String status;
            // Locked, Normal and Record map to their labels; any other value, including null,
            // shows a single space.
            ProgramStatus state = program.getStatus();
            if (state == ProgramStatus.Locked) {
                status = _activity.getString(R.string.web_program_status_locked);
            } else if (state == ProgramStatus.Normal) {
                status = _activity.getString(R.string.web_program_status_normal);
            } else if (state == ProgramStatus.Record) {
                status = _activity.getString(R.string.web_program_status_record);
            } else {
                status = " ";
            }
            return status;
        }

        private String getProgramDefinition(String catena) {
            String def;
            // A catena starting with "A" is labelled HD and anything else SD; a null catena would
            // throw here.
            if (catena.startsWith("A")) {
                def = _activity.getString(R.string.hardware_layout_HD);
            } else {
                def = _activity.getString(R.string.hardware_layout_SD);
            }
            return def;
        }
    }

    /**
     * Caches the child views of one list row so getView doesn't search for them again on each
     * bind.
     */
    static class ItemViewHolder {
        ImageView program_type_icon;
        TextView program_Name;
        TextView program_Size;
        TextView program_ColorModel;
        TextView program_GrayModle;
        TextView program_time;
        TextView program_status;
        RelativeLayout list_itemProgram;
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the program panel; only when it is closed does back leave
        // the screen.
        if (mProgramListOn) {
            hideProgramList();
            mProgramListOn = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Result code 1 is set on every exit, including the error paths that call finish, followed
        // by the slide-out animation.
        setResult(1);
        super.finish();
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The language is re-applied before super.onResume so a locale change made on another
        // screen takes effect here.
        LangHelper.initLanguage(getBaseContext());
        super.onResume();
        // The analytics agent is told when the screen resumes and pauses; these two calls are
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
