/*
 * Lets the user view and set a full-color card's brightness mode: one fixed default level,
 * per-time-period levels, or automatic. Each mode is a page of a three-page pager chosen by radio
 * buttons. On start it loads the current settings, either from the device over TCP when Wi-Fi is
 * up or from the local luminance config file, and binds them into the fragments. On submit it
 * gathers the fragment values into a BrightSettingsViewModel, writes that to the config XML and
 * sends the file to the device. Two Handlers receive the read and write results, and the static
 * requestTime counter decides whether a later open may reuse the card's cached model.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.fragments.brightness.FcBrightnessAutoFragment;
import cn.fenvinor.huiduapp.fullcolor.fragments.brightness.FcBrightnessDefaultFragment;
import cn.fenvinor.huiduapp.fullcolor.fragments.brightness.FcBrightnessTimeFragment;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.SetSystemBarTint;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.SettingActivity;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.entity.model.BrightModel.BrightType;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel.CustomBrightItem;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel.NetcardBrightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient.HErrorCode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcBrightnessActivity extends SettingActivity {

    private Activity mActivity;

    private List<Fragment> mFragmentList;
    /**
     * Static, so it lives across every instance of this screen and every card in the process. It
     * is raised after each successful read or write. While it is zero, GetBrightSettingViewModel
     * always asks the device; after that it first tries the card's cached model.
     */
    private static int requestTime = 0;
    /**
     * Used only to log the computed start and end of each time period.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    private RadioButton[] mRadios;

    private ViewPager mViewPager;

    /**
     * Built on submit and read again by mHandler when the write succeeds, to sync the card's
     * cached JSON. It must be assigned before the set request is started.
     */
    private BrightSettingsViewModel brightSettingsViewModel;

    private BrightSettingsViewModel model;
    private String filePath;

    private FullColorCard mDevice;

    /**
     * Warning button inflated from a stub. It is shown after a failed read, and tapping it opens
     * the dialog with the failure reason.
     */
    private View warning;

    /**
     * Failure text from the last failed read or load, shown by showWarningDlg.
     */
    private String reason;

    /**
     * Client for the write request; mHandler disconnects it once a luminance result arrives.
     */
    private HLuminance hLuminanceSet;

    /**
     * Client for the read request; mHandler2 disconnects it once a luminance result arrives.
     */
    private HLuminance hLuminanceGet;

    /**
     * Receives write results. arg1 carries the server type and only luminance messages are
     * handled. what is the ordinal of an HErrorCode.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int serverType = msg.arg1;

            // 亮度设置结果处理
            if (serverType == HTcpClient
                    .getServerTypeValue(HTcpClient.ServerType.Luminance)) {
                int what = msg.what;
                HErrorCode errCode = GetShowResult.getErrorCode(what);

                if (hLuminanceSet != null) {
                    hLuminanceSet.Disconnect();
                }

                // The error or success message is shown for every result, before the branch on
                // success.
                CardUtil.showErrorMsg(errCode, mActivity, mDevice);

                // Success is detected by comparing what with the ordinal of setLuminanceSuccess.
                if (what == HTcpClient.HErrorCode.setLuminanceSuccess.ordinal()) {
                    try {
                        if (brightSettingsViewModel != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject
                                    .put("serverType",
                                            HTcpClient
                                                    .getServerTypeValue(HTcpClient.ServerType.Luminance));
                            // The JSON mirrors the submitted model: the port flag, one object per
                            // netcard built by putBrightCardJson with 1 and 2, and the type as its
                            // enum ordinal.
                            jsonObject
                                    .put("distinguishNetworkPort",
                                            brightSettingsViewModel
                                                    .getDistinguishNetworkPort());
                            JSONObject jsonObject1 = putBrightCardJson(
                                    brightSettingsViewModel, 1);
                            JSONObject jsonObject2 = putBrightCardJson(
                                    brightSettingsViewModel, 2);
                            jsonObject.put("netcardBrightInfo1", jsonObject1);
                            jsonObject.put("netcardBrightInfo2", jsonObject2);
                            jsonObject.put("type",
                                    brightSettingsViewModel.getType().ordinal());

                            // Updates the in-memory card first, then persists it to the card's
                            // info file. Raising requestTime lets the next open use this cached
                            // model instead of a network read.
                            mDevice.sync(jsonObject);
                            String path = FileHelper.getCardPath(getBaseContext(), mDevice.getCardId());
                            CardFileHelper helper = new CardFileHelper();
                            helper.createOrUpdateCardInfo(path, mDevice);
                            requestTime++;
                        }
                    } catch (JSONException e) {
                        Log.d("Error", e.getMessage());
                    }

                    // The screen closes on success even if building the JSON threw. On failure the
                    // action bar is restored so the user can submit again.
                    onBackPressed();
                } else {
                    setActionBarMode(ActionBarMode.ACTIONS);
                }
            }
        }
    };

    /**
     * Receives read results for the luminance server type. On success the device has written its
     * settings to the luminance config file, which is parsed with XMLResolve. On failure a new
     * model is bound in place of the unreadable data, the warning is shown with the reason, and a
     * toast reports the failure.
     */
    private Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            int serverType = msg.arg1;

            // 亮度读取结果处理
            if (serverType == HTcpClient
                    .getServerTypeValue(HTcpClient.ServerType.Luminance)) {
                int what = msg.what;
                HErrorCode hErErrorCode = GetShowResult.getErrorCode(what);

                if (hLuminanceGet != null) {
                    hLuminanceGet.Disconnect();
                }

                BrightSettingsViewModel brightSet;

                CardUtil.showErrorMsg(hErErrorCode, mActivity, mDevice);
                if (HErrorCode.getLuminanceSuccess == hErErrorCode) {
                    filePath = FileHelper.getConfigFilePath(getBaseContext(),
                            mDevice, FileHelper.ConfigType.Luminance);
                    brightSet = (BrightSettingsViewModel) XMLResolve
                            .getLuminance(filePath);
                    warning.setVisibility(View.GONE);
                    requestTime++;
                } else {
                    brightSet = new BrightSettingsViewModel();
                    reason = CardUtil.getErrorMsg(hErErrorCode, mActivity, mDevice);
                    warning.setVisibility(View.VISIBLE);
                    Toast.makeText(
                            getBaseContext(),
                            getString(R.string.ui_getLuminanceSuccessFail),
                            Toast.LENGTH_SHORT).show();
                }
                // Binding happens on both paths, so the pages always reflect the latest attempt,
                // and the action bar leaves busy mode in either case.
                BindModel(brightSet);
                setActionBarMode(ActionBarMode.ACTIONS);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_brightness);

        SetSystemBarTint setSystemBarTint = new SetSystemBarTint(this);
        setSystemBarTint.setSystemBarTint_Color(R.color.common_systembartint);

        mActivity = this;

        Intent intent = getIntent();
        String uuid = intent.getStringExtra("uuid");
        CardManager cardManager = CardManager.getInstance();
        // The card is looked up by the "uuid" extra and cast to FullColorCard, so the caller must
        // pass the uuid of a full-color card.
        mDevice = (FullColorCard) cardManager.getCard(uuid);

        setTitle(R.string.detail_operate_luminance_setting);

        mViewPager = (ViewPager) findViewById(R.id.viewPage);
        mViewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // Radio index i matches pager page i: 0 default, 1 time periods, 2 auto.
        mRadios = new RadioButton[3];
        mRadios[0] = (RadioButton) findViewById(R.id.radio0);
        mRadios[1] = (RadioButton) findViewById(R.id.radio1);
        mRadios[2] = (RadioButton) findViewById(R.id.radio2);

        // A radio click moves the pager. The page listener below checks the matching radio, so
        // swiping and tapping stay in step.
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radio1:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radio2:
                        mViewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // setChecked fires onCheckedChanged, which sets the pager to the page it is
                // already on.
                if (position < mRadios.length)
                    mRadios[position].setChecked(true);
            }
        });

        setOnSubmitListener(new OnSubmitListener() {

            @Override
            public void onSubmit() {
                String cardStatus = CardUtil.checkCardStatus(mActivity, mDevice);
                // checkCardStatus returns the literal "true" when the card can be used, otherwise
                // a message that is shown instead of sending.
                if (!cardStatus.equals("true")) {
                    Toast.makeText(mActivity, cardStatus, Toast.LENGTH_SHORT).show();
                } else {

                    int currItem = mViewPager.getCurrentItem();

                    // Only the time-period page is checked for overlapping periods. A conflict
                    // highlights them and returns before the action bar turns busy.
                    if (currItem == 1) {

                        FcBrightnessTimeFragment timeFragment = ((FcBrightnessTimeFragment) ((FragmentPagerAdapter) mViewPager
                                .getAdapter()).getItem(currItem));

                        if (timeFragment.getConflictError()) {
                            timeFragment.showAllConflictHit();
                            return;
                        }
                    }

                    // Busy mode lasts until mHandler replies or the catch below restores the
                    // actions.
                    setActionBarMode(ActionBarMode.BUSY);

                    brightSettingsViewModel = new BrightSettingsViewModel();

                    brightSettingsViewModel.setCard(mDevice);

                    // Both netcards get identical settings, so the port distinction is turned off.
                    brightSettingsViewModel.setDistinguishNetworkPort(false);

                    // getItem returns the adapter's fixed fragment instances, so their current
                    // values can be read directly.
                    FcBrightnessDefaultFragment brightnessDefaultFragment = (FcBrightnessDefaultFragment) ((FragmentPagerAdapter) mViewPager
                            .getAdapter()).getItem(0);
                    FcBrightnessTimeFragment timeFragment = (FcBrightnessTimeFragment) ((FragmentPagerAdapter) mViewPager
                            .getAdapter()).getItem(1);

                    List<CustomBrightItem> customBrightItems = new ArrayList<CustomBrightItem>();

                    FcBrightnessTimeFragment.TimeBrightness[] timeBrightnesses = timeFragment
                            .getTimeBrightness();
                    int size = timeBrightnesses.length;

                    // Each period keeps its start time. Its end time is derived: a disabled period
                    // ends at its own start, and an enabled one ends just before the next enabled
                    // period.
                    for (int i = 0; i < size; ++i) {
                        Calendar canlendarStart = timeBrightnesses[i].time
                                .getCalendar();
                        Calendar canlendarEnd = Calendar.getInstance();

                        if (!timeBrightnesses[i].enable)
                            canlendarEnd = timeBrightnesses[i].time
                                    .getCalendar();
                        else {
                            // 结束时间取下一个启用时段开始前一分钟
                            int _i = 0;
                            // step starts at one full day (1440 minutes) and shrinks to the
                            // smallest forward gap to another enabled period, wrapping past
                            // midnight. Example: this period is 22:00 (1320); enabled ones at
                            // 06:00 (360→1800, gap 480) and 12:00 (720→2160, gap 840). 06:00 wins,
                            // so the end becomes 05:59.
                            int step = 24 * 60;
                            boolean findNext = false;
                            int indexNext = 0;
                            int timeAll = timeBrightnesses[i].time
                                    .getAllMinutes();
                            for (_i = 0; _i < size; ++_i) {
                                if (!timeBrightnesses[_i].enable)
                                    continue;
                                if (_i == i)
                                    continue;

                                findNext = true;
                                int timeAll2 = timeBrightnesses[_i].time
                                        .getAllMinutes();
                                // Earlier times are shifted into the next day. An equal time gives
                                // a gap of 0 and is chosen, and the strict comparison keeps the
                                // first index on ties.
                                if (timeAll > timeAll2)
                                    timeAll2 += 24 * 60;

                                if (timeAll2 - timeAll < step) {
                                    step = timeAll2 - timeAll;
                                    indexNext = _i;
                                }
                            }

                            // No other enabled period: the end is the start minus one minute
                            // (08:00 gives 07:59), so the period covers the whole day.
                            if (!findNext) {
                                // canlendarEnd still holds the current time here, so it is reset
                                // from the start before subtracting.
                                canlendarEnd.setTime(canlendarStart.getTime());
                                canlendarEnd.add(Calendar.MINUTE, -1);
                            } else {
                                canlendarEnd = timeBrightnesses[indexNext].time
                                        .getCalendar();
                                canlendarEnd.add(Calendar.MINUTE, -1);
                            }

                        }

                        Log.i("time",
                                i + "enable:" + timeBrightnesses[i].enable
                                        + " start:"
                                        + sdf.format(canlendarStart.getTime())
                                        + " end:"
                                        + sdf.format(canlendarEnd.getTime()));
                        // CustomBrightItem is an inner class, so it is created through the outer
                        // model instance.
                        customBrightItems.add(brightSettingsViewModel.new CustomBrightItem(
                                timeBrightnesses[i].enable,
                                timeBrightnesses[i].brightness, canlendarStart,
                                canlendarEnd));
                    }

                    // Both netcard infos get the same default brightness and share the same period
                    // list.
                    NetcardBrightInfo netcardBrightInfo1 = brightSettingsViewModel.new NetcardBrightInfo(
                            brightnessDefaultFragment.getDefaultBrightness(), customBrightItems);
                    NetcardBrightInfo netcardBrightInfo2 = brightSettingsViewModel.new NetcardBrightInfo(
                            brightnessDefaultFragment.getDefaultBrightness(), customBrightItems);

                    brightSettingsViewModel
                            .setNetcardBrightInfo1(netcardBrightInfo1);
                    brightSettingsViewModel
                            .setNetcardBrightInfo2(netcardBrightInfo2);

                    // The mode follows the visible page: 0 Default, 1 ByTimePeriod, anything else
                    // Auto.
                    if (currItem == 0) {
                        brightSettingsViewModel
                                .setType(BrightType.Default);
                    } else if (currItem == 1) {
                        brightSettingsViewModel
                                .setType(BrightType.ByTimePeriod);
                    } else {
                        brightSettingsViewModel.setType(BrightType.Auto);
                    }

                    try {
                        filePath = FileHelper.getConfigFilePath(
                                getBaseContext(), mDevice,
                                FileHelper.ConfigType.Luminance);
                        // The XML must be written first, because SetLuminance sends the file at
                        // filePath rather than the model.
                        XMLResolve.wirteBrightToXml(filePath,
                                brightSettingsViewModel);

                        hLuminanceSet = new HLuminance(mHandler,
                                HTcpClient
                                        .getServerTypeValue(HTcpClient.ServerType.Luminance));
                        // The device is addressed by the card's IP and the fixed port 9527.
                        hLuminanceSet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                        hLuminanceSet.SetLuminance(filePath);
                    } catch (Exception ex) {
                        Log.d("Error", String.valueOf(ex.getMessage()));
                        setActionBarMode(ActionBarMode.ACTIONS);
                        Toast.makeText(FcBrightnessActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        // The warning view may be null; the listener is attached only when it exists.
        warning = inflateViewStub(R.layout.button_warning);
        if (warning != null) {
            warning.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningDlg(reason);
                }
            });
        }

        // Loading starts last, after the pager, radios and warning are set up, because both load
        // paths bind fragments and set the warning's visibility.
        GetBrightSettingViewModel();

    }

    /**
     * Inflates the warning layout, puts the reason into its text view, and shows it full size at
     * the bottom of the window's decor view.
     */
    private void showWarningDlg(String reason) {
        ViewGroup menu_sync_waring = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_sync_waring, null);
        FilterMenuDialog filterDialog = new FilterMenuDialog(this, menu_sync_waring,
                R.style.Program_operation_dialog_Animation, menu_sync_waring, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvReason = (TextView) menu_sync_waring.findViewById(R.id.unSyncReason);
        tvReason.setText(reason);
        filterDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Chooses a source for the current settings. With Wi-Fi, the first request in the process asks
     * the device, and later ones use the card's cached model when allowed, otherwise they ask the
     * device. Without Wi-Fi, the local config file is used, or a new model if it is absent. A
     * device read finishes later in mHandler2; the other paths bind at once.
     */
    public void GetBrightSettingViewModel() {

        String cardStatus = CardUtil.checkCardStatus(mActivity, mDevice);
        // The status message is only shown; loading continues either way.
        if (!cardStatus.equals("true")) {
            Toast.makeText(mActivity, cardStatus, Toast.LENGTH_SHORT).show();
        }

        BrightSettingsViewModel model = null;
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo.isConnected()) {
                // requestTime is zero until some read or write in this process has succeeded.
                if (requestTime == 0) {
                    hLuminanceGet = new HLuminance(mHandler2,
                            HTcpClient
                                    .getServerTypeValue(HTcpClient.ServerType.Luminance));
                    hLuminanceGet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                    filePath = FileHelper.getConfigFilePath(getBaseContext(),
                            mDevice, FileHelper.ConfigType.Luminance);
                    hLuminanceGet.GetLuminance(filePath);
                } else {
                    // The cache is used only when the card reports itself both recent and online.
                    if (mDevice.isRecently() && mDevice.isOnline()) {
                        model = mDevice.getBrightSettingsViewModel();
                    }
                    if (model != null) {
                        BindModel(model);
                        warning.setVisibility(View.GONE);
                    } else {
                        hLuminanceGet = new HLuminance(mHandler2,
                                HTcpClient
                                        .getServerTypeValue(HTcpClient.ServerType.Luminance));
                        hLuminanceGet.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                        filePath = FileHelper.getConfigFilePath(getBaseContext(),
                                mDevice, FileHelper.ConfigType.Luminance);
                        hLuminanceGet.GetLuminance(filePath);
                    }
                }
            } else {
                // Offline path: the warning is left as it is, and a missing file binds a new
                // model.
                filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice,
                        FileHelper.ConfigType.Luminance);
                File file = new File(filePath);
                if (file.exists()) {
                    model = (BrightSettingsViewModel) XMLResolve.getLuminance(filePath);
                    BindModel(model);
                } else {
                    model = new BrightSettingsViewModel();
                    BindModel(model);
                }
            }
        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            model = new BrightSettingsViewModel();
            BindModel(model);
            reason = ex.getLocalizedMessage();
            if (warning != null) {
                warning.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getBaseContext(),
                    getString(R.string.ui_getLuminanceSuccessFail),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pushes a model into the fragments. Only netcard 1 is read, since submit writes identical
     * data to both. Item i of the period list fills slot i of the time fragment's array, so the
     * list may not be longer than that array. Only hour and minute are taken from the start time,
     * and end times are not read.
     */
    private void BindModel(BrightSettingsViewModel model) {
        FcBrightnessDefaultFragment defaultFragment = (FcBrightnessDefaultFragment)
                ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(0);
        defaultFragment.setDefaultBrightness(model.getNetcardBrightInfo1().getDefaultBright());

        FcBrightnessTimeFragment timeFragmemt = (FcBrightnessTimeFragment) ((FragmentPagerAdapter) mViewPager
                .getAdapter()).getItem(1);

        FcBrightnessTimeFragment.TimeBrightness[] timeBrightnesses = timeFragmemt
                .getTimeBrightness();

        List<CustomBrightItem> timeBrightnessViewModelList = model.getNetcardBrightInfo1().getCustomBright();
        for (int i = 0; i < timeBrightnessViewModelList.size(); i++) {
            CustomBrightItem timeBrightnessViewModel = timeBrightnessViewModelList.get(i);
            Calendar calendar = timeBrightnessViewModel.getStartTime();
            timeBrightnesses[i].time.hour = calendar.get(Calendar.HOUR_OF_DAY);
            timeBrightnesses[i].time.minute = calendar.get(Calendar.MINUTE);
            Log.i("bindTime:", DateHelper.formatMinssHHmm(timeBrightnessViewModel.getStartTime()));
            timeBrightnesses[i].brightness = timeBrightnessViewModel.getBrightPrecent();
            timeBrightnesses[i].enable = timeBrightnessViewModel.getIsEnable();
        }

        // Redraws the time page after the array was changed in place.
        timeFragmemt.upDateTimeData();

        // Any type other than Default or ByTimePeriod opens the auto page.
        if (model.getType() == BrightType.Default) {
            mViewPager.setCurrentItem(0);
        } else if (model.getType() == BrightType.ByTimePeriod) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(2);
        }
    }

    /**
     * Serializes one netcard's settings for the card cache: brightNumber 2 picks netcard 2 and
     * every other value picks netcard 1. Start and end times are stored as epoch milliseconds
     * under the keys used here. A JSONException is logged, and whatever was filled so far is
     * returned.
     */
    private JSONObject putBrightCardJson(BrightSettingsViewModel model,
                                         int brightNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            NetcardBrightInfo netcardBrightInfo = model.getNetcardBrightInfo1();
            if (brightNumber == 2)
                netcardBrightInfo = model.getNetcardBrightInfo2();
            List<CustomBrightItem> timeBright = netcardBrightInfo.getCustomBright();

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < timeBright.size(); i++) {
                CustomBrightItem timeItem = timeBright.get(i);
                JSONObject timeJsonObject = new JSONObject();
                timeJsonObject.put("isEnable", timeItem.getIsEnable());
                timeJsonObject.put("brightPrecent", timeItem.getBrightPrecent());
                timeJsonObject.put("startTime", timeItem.getStartTime()
                        .getTimeInMillis());
                timeJsonObject.put("endTime", timeItem.getEndTime()
                        .getTimeInMillis());
                jsonArray.put(timeJsonObject);
            }
            jsonObject.put("defaultBright", netcardBrightInfo.getDefaultBright());
            jsonObject.put("customerBright", jsonArray);

        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Holds the three mode fragments, created once with the adapter, and returns those same
     * instances from getItem. That is why the activity can cast getItem(0) and getItem(1) and read
     * or write their state directly.
     */
    static class ViewPageAdapter extends FragmentPagerAdapter {
        private FcBrightnessDefaultFragment mDefaultFragment = new FcBrightnessDefaultFragment();
        private FcBrightnessTimeFragment mTimeFragment = new FcBrightnessTimeFragment();
        private FcBrightnessAutoFragment mAutoFragment = new FcBrightnessAutoFragment();

        private Fragment[] fragments = new Fragment[]{
                mDefaultFragment, mTimeFragment, mAutoFragment};

        /**
         * Flags raised by updateFragment and cleared the next time that position is instantiated.
         */
        public boolean fragmentsUpdateFlag[] = {false, false, false};
        private FragmentManager fm;

        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Marks a page and notifies the pager; pos must be 0 to 2.
         */
        public void updateFragment(int pos) {
            fragmentsUpdateFlag[pos] = true;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            // The modulo keeps the index within the three flags.
            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
                // 复原标志位
                fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Resumes the analytics session for this screen, paired with the pause call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
