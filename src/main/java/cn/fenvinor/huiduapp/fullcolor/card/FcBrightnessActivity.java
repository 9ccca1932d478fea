/*
 * Lets the user view and change a full-color card's brightness strategy: a fixed level,
 * time-of-day slots, or automatic, each on one of three pager pages kept in step with a radio
 * group. On creation the card is looked up by the intent's uuid. Its current settings are then
 * either requested from the card over the network, when Wi-Fi is connected and the card is online,
 * or parsed from the locally stored luminance XML. Either way BindModel pushes them into the page
 * fragments and a handler reveals the content. On submit the fragments' values are gathered into a
 * BrightSettingsViewModel and sent through the card service; on success the reply handler records
 * the settings on the card object, saves the card info file and closes the screen.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.card.FcBrightnessTimeFragment.TimeBrightness;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.SettingActivity;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.BrightModel.BrightType;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel.CustomBrightItem;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel.NetcardBrightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient.HErrorCode;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient.ServerType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is shared by the pager fragments, the submit listener and three handlers created on
 * the main thread: mHandler for the write reply, mHandler2 for the read reply, and ReadHandler for
 * the local load outcome codes 0 to 4.
 */
public class FcBrightnessActivity extends SettingActivity {

    /**
     * Card being configured, fetched from CardManager by the uuid extra; every read and write in
     * this screen targets it.
     */
    private FullColorCard mDevice;
    private ViewPager mViewPager;
    /**
     * One radio per pager page, with the array index equal to the page index.
     */
    private RadioButton[] mRadios;
    /**
     * Path of the card's luminance XML config, set just before it is parsed in either read path.
     */
    private String filePath;
    /**
     * Connection used for the write; mHandler disconnects it when the reply arrives, if it is set.
     */
    private HLuminance hLuminanceSet;
    private Activity mActivity;
    /**
     * Result of CardUtil.checkCardStatus at load time: the string "true" when the card can be
     * used, otherwise a message that ReadHandler shows as a toast.
     */
    private String checkStatus;
    /**
     * Text for the warning dialog, replaced only by a failed read reply that yields a non-empty
     * message.
     */
    private String reason;
    private ReadHandler mReadHandler;
    /**
     * Model built on each submit and kept so mHandler can serialise it once the card confirms the
     * write.
     */
    private BrightSettingsViewModel brightSettingsViewModel;
    private LinearLayout fc_brightness_linear;
    private View warning;
    /**
     * Connection used for the read; mHandler2 disconnects it on reply, if it is set.
     */
    private HLuminance hLuminanceGet;
    /**
     * Counts successful read and write replies; being static, it is shared by every instance of
     * this activity in the process.
     */
    private static int requestTime;
    /**
     * Formats slot start and end times for the log only.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_brightness);
        mActivity = this;
        String uuid = getIntent().getStringExtra("uuid");
        // The card registered under this uuid must be a FullColorCard, or the cast throws.
        mDevice = (FullColorCard) CardManager.getInstance().getCard(uuid);
        setTitle(R.string.detail_operate_luminance_setting);
        mViewPager = findViewById(R.id.viewPage);
        FragmentPagerAdapter adapter = new ViewPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        fc_brightness_linear=findViewById(R.id.fc_brightness_linear);
        RadioGroup group = findViewById(R.id.radio_group);
        mRadios = new RadioButton[3];
        mRadios[0] = findViewById(R.id.radio0);
        mRadios[1] = findViewById(R.id.radio1);
        mRadios[2] = findViewById(R.id.radio2);
        // Radio to page; together with the page listener below, a tap and a swipe leave the same
        // radio and page selected.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
                }
            }
        });

        // Page to radio; checking the radio fires onCheckedChanged, which selects the page that is
        // already current.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index inside the radio array.
                if (position < mRadios.length) {
                    mRadios[position].setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.setOnSubmitListener(new OnSubmitListener() {

            @Override
            public void onSubmit() {
                // checkCardStatus returns the string "true" when the card can be written; any
                // other value is a message, and nothing is sent.
                String checkStatus =  CardUtil.checkCardStatus(mActivity, mDevice) ;
                if(!checkStatus.equals("true"))
                {
                    Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    int pageIndex = mViewPager.getCurrentItem();
                    // Only the time page is checked for conflicting slots; a conflict highlights
                    // them and stops before busy mode is entered.
                    if (pageIndex == 1) {
                        FcBrightnessTimeFragment fragment=(FcBrightnessTimeFragment)((FragmentPagerAdapter)mViewPager.getAdapter()).getItem(pageIndex);
                        if(fragment.getConflictError())
                        {
                            fragment.showAllConflictHit();
                            return;
                        }
                    }
                    // BUSY stays on until mHandler receives the reply or starting the request fails.
                    setActionBarMode(ActionBarMode.BUSY);
                    // A fresh model is built on each submit, so nothing from an earlier attempt
                    // carries over.
                    brightSettingsViewModel=new BrightSettingsViewModel();
                    brightSettingsViewModel.setCard(mDevice);
                    // With ports not distinguished, the same values are given to both network-port
                    // entries below.
                    brightSettingsViewModel.setDistinguishNetworkPort(false);

                    FcBrightnessDefaultFragment mDefaultFragment = (FcBrightnessDefaultFragment)((FragmentPagerAdapter)mViewPager.getAdapter()).getItem(0);
                    FcBrightnessTimeFragment mTimeFragment=(FcBrightnessTimeFragment)((FragmentPagerAdapter)mViewPager.getAdapter()).getItem(1);

                    List<BrightSettingsViewModel.CustomBrightItem> customBrightItems = new ArrayList<>();

                    // Each slot's end time is derived here, because the fragments only hold start
                    // times.
                    TimeBrightness[] brights = mTimeFragment.getTimeBrightness();
                    int length = brights.length;
                    for (int i = 0; i < length; i++) {
                        Calendar canlendarStart = brights[i].time.getCalendar();
                        Calendar canlendarEnd = Calendar.getInstance();
                        // A disabled slot gets end equal to start and is still sent, so the list
                        // keeps one item per slot.
                        if (!brights[i].enable) {
                            canlendarEnd = brights[i].time.getCalendar();
                        } else {
                            // Finds the enabled slot that starts soonest after this one, measured
                            // forward in minutes within a 1440-minute day.
                            boolean find = false;
                            int target = 0;
                            int diff = 1440;
                            int tmp0 = brights[i].time.getAllMinutes();

                            for (int j = 0; j < length; j++) {
                                if ((brights[j].enable) && (j != i)) {
                                    find = true;
                                    int tmp1 = brights[j].time.getAllMinutes();
                                    // A start earlier in the day counts as the next day: a slot at
                                    // 20:00 (1200) sees one at 08:00 (480) as 1920, a gap of 720.
                                    if (tmp0 > tmp1) {
                                        tmp1 += 1440;
                                    }
                                    // Strict comparison keeps the first of equal gaps; another
                                    // enabled slot at the same minute gives gap 0, so the end
                                    // falls one minute before this start.
                                    if ((tmp1 - tmp0) < diff){
                                        diff = tmp1 - tmp0;
                                        target = j;
                                    }
                                }
                            }

                            // With no other enabled slot, the end is one minute before its own
                            // start, so the slot spans the whole day: start 08:00 ends 07:59.
                            if (!find) {
                                canlendarEnd.setTime(canlendarStart.getTime());
                                canlendarEnd.add(Calendar.MINUTE, -1);
                            } else {
                                // Ends one minute before the next slot starts: slots at 08:00 and
                                // 20:00 get ends 19:59 and 07:59.
                                canlendarEnd=brights[target].time.getCalendar();
                                canlendarEnd.add(Calendar.MINUTE, -1);
                            }
                        }
                        Log.i("time", i + "enable:" + brights[i].enable + " start:" + sdf.format(canlendarStart.getTime()) + " end:" + sdf.format(canlendarEnd.getTime()));
                        customBrightItems.add(brightSettingsViewModel.new CustomBrightItem(brights[i].enable, brights[i].brightness,canlendarStart, canlendarEnd));
                    }

                    // Both entries get the same default brightness and the same item list.
                    BrightSettingsViewModel.NetcardBrightInfo netcardBrightInfo1=brightSettingsViewModel.new NetcardBrightInfo(mDefaultFragment.getDefaultBrightness(), customBrightItems);

                    BrightSettingsViewModel.NetcardBrightInfo netcardBrightInfo2=brightSettingsViewModel.new NetcardBrightInfo(mDefaultFragment.getDefaultBrightness(), customBrightItems);
                    brightSettingsViewModel.setNetcardBrightInfo1(netcardBrightInfo1);
                    brightSettingsViewModel.setNetcardBrightInfo2(netcardBrightInfo2);

                    //策略类型
                    if(pageIndex==0)
                    {
                        //固定亮度
                        brightSettingsViewModel.setType(BrightModel.BrightType.Default);
                    }
                    else if(pageIndex==1)
                    {
                        //按时间段
                        brightSettingsViewModel.setType(BrightModel.BrightType.ByTimePeriod);
                    }
                    else{
                        //自动
                        brightSettingsViewModel.setType(BrightModel.BrightType.Auto);
                    }
                    // The type set above follows the page: 0 is Default, 1 is ByTimePeriod, any
                    // other page Auto. A failure to start the call is toasted, and nothing is
                    // synced to the card object.
                    try {
                        ServiceManager.getInstance().GetCard().setLuminance(getBaseContext(), mDevice, brightSettingsViewModel, mHandler);
                    } catch (Exception e) {
                        Log.d("Error", String.valueOf(e.getMessage()));
                        Toast.makeText(FcBrightnessActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        setActionBarMode(ActionBarMode.ACTIONS);
                    }
                }
            }
        });
        // Warning button inflated from a view stub; tapping it opens a dialog with the last stored
        // failure reason.
        warning = this.inflateViewStub(R.layout.button_warning);
        if (warning != null){
            warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningDlg(reason);
                }
            });
        }

        // ReadHandler must exist before GetBrightSettingViewModel runs, because that method posts
        // outcome codes to it.
        mReadHandler = new ReadHandler();
        GetBrightSettingViewModel();

        // Posted messages are handled only after onCreate returns, so the content starts hidden
        // here and is revealed later by ReadHandler or mHandler2.
        fc_brightness_linear.setVisibility(View.GONE);
        warning.setVisibility(View.GONE);
        this.setMain_Linear_Hide();
    }

    /**
     * Shows a bottom dialog; when reason is empty, the layout's own text stays in place.
     */
    private void showWarningDlg(String reason)
    {
        LayoutInflater inflater=this.getLayoutInflater();
        ViewGroup view=(ViewGroup)inflater.inflate(R.layout.dialog_sync_waring,null);
        FilterMenuDialog dialog=new FilterMenuDialog(this,view,R.style.Program_operation_dialog_Animation,view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // An empty or null reason leaves the text view untouched.
        if(!TextUtils.isEmpty(reason)) {
            TextView unSyncReason = view.findViewById(R.id.unSyncReason);
            unSyncReason.setText(reason);
        }
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles the reply to the write started on submit. On success it mirrors the model into the
     * card object and its saved info file, then leaves the screen; on failure it only restores the
     * action bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            // Only messages typed as Luminance are handled; any others are ignored.
            if (type == HTcpClient.getServerTypeValue(ServerType.Luminance)) {
                int event = msg.arg1;
                HErrorCode hErrorCode = GetShowResult.getErrorCode(event);
                // The client has closed its connection before posting; obj holds what it read.
                if (hLuminanceSet != null) {
                    hLuminanceSet.Disconnect();
                }
                 // The result is reported to the user for success and failure alike.
                 CardUtil.showErrorMsg(hErrorCode, mActivity, mDevice);
                if (event == HErrorCode.success.ordinal()) {
                    try {
                        if (brightSettingsViewModel != null) {
                            // The JSON mirrors the model: server type, port flag, both port
                            // entries built by putBrightCardJson, and the type as an enum ordinal.
                            JSONObject json = new JSONObject();
                            json.put("serverType", HTcpClient.getServerTypeValue(ServerType.Luminance));
                            json.put("distinguishNetworkPort", brightSettingsViewModel.getDistinguishNetworkPort());
                            JSONObject jsonCardInfo1 = putBrightCardJson(brightSettingsViewModel, 1);
                            JSONObject jsonCardInfo2 = putBrightCardJson(brightSettingsViewModel, 2);
                            json.put("netcardBrightInfo1", jsonCardInfo1);
                            json.put("netcardBrightInfo2", jsonCardInfo2);
                            json.put("type", brightSettingsViewModel.getType().ordinal());
                            // The card object takes the new settings before it is written to the
                            // info file under the card's path.
                            mDevice.sync(json);

                            String filePath = FileHelper.getCardPath(getBaseContext(), mDevice.getCardId());
                            CardFileHelper cardFileHelper=new CardFileHelper();
                            cardFileHelper.createOrUpdateCardInfo(filePath,mDevice);
                            requestTime++;
                        }
                    } catch (JSONException e) {
                        Log.d("Error", e.getMessage());
                    }
                    // Leaves the screen on any success, even when building the JSON failed; busy
                    // mode is not reset because the screen closes.
                    FcBrightnessActivity.this.onBackPressed();

                } else {
                    // On failure the screen stays open with actions re-enabled, so the user can
                    // submit again.
                    setActionBarMode(ActionBarMode.ACTIONS);
                }

                }
            }
    };

    /**
     * Handles the reply to the read started by getModelFromSync, binding either the stored
     * settings or defaults and always ending busy mode.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            if (type == HTcpClient.getServerTypeValue(ServerType.Luminance)) {
                int event = msg.arg1;
                HErrorCode hErrorCode = GetShowResult.getErrorCode(event);
                if (hLuminanceGet != null) {
                    hLuminanceGet.Disconnect();
                }
                CardUtil.showErrorMsg(hErrorCode, mActivity, mDevice);
                BrightSettingsViewModel model;
                if (HErrorCode.success == hErrorCode) {
                    // On success the settings are parsed from the luminance config file, not from
                    // the message.
                    filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.Luminance);
                    model = (BrightSettingsViewModel) XMLResolve.getLuminance(filePath);
                    warning.setVisibility(View.GONE);
                    requestTime++;
                    fc_brightness_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                } else {
                    fc_brightness_linear.setVisibility(View.VISIBLE);
                    setMain_Linear_Visible();
                    // On failure an empty model is bound so the pages show defaults, and the
                    // warning button is shown.
                    model=new BrightSettingsViewModel();
                    String reason=CardUtil.getErrorMsg(hErrorCode,FcBrightnessActivity.this ,mDevice) ;
                    // An empty message keeps whatever reason was stored before.
                    if(!TextUtils.isEmpty(reason))
                    {
                        FcBrightnessActivity.this.reason=reason;
                    }
                    warning.setVisibility(View.VISIBLE);
                    Toast.makeText(getBaseContext(), getString(R.string.ui_getLuminanceSuccessFail), Toast.LENGTH_SHORT).show();
                }
                // Runs for both outcomes, after visibility has been set.
                BindModel(model);
                setActionBarMode(ActionBarMode.ACTIONS);
            }
        }
    };


    /**
     * Loads the current settings into the pages, from the card when it can be reached and from the
     * local file otherwise.
     */
    public void GetBrightSettingViewModel() {
        checkStatus=CardUtil.checkCardStatus(mActivity,mDevice);
        // A bad card status posts code 0 to show the warning, and loading still goes on below.
        if(!"true".equals(checkStatus))
        {
            Message msg=Message.obtain();
            msg.arg1=0;
            mReadHandler.sendMessage(msg);
        }
        boolean isOnLine=false;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Online means Wi-Fi is connected and the card reports itself online; any other case
            // counts as offline.
            if (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                if (mDevice != null && mDevice.isOnline()) {
                    isOnLine = true;
                }
            }
            if (isOnLine) {//先读取控制器中的数据
                getModelFromSync();
            } else {//离线
                getModelByOffLine();
            }
        }
        catch (Exception e)
        {
            // Any exception while choosing or loading binds an empty model and posts code 4, which
            // shows the warning.
            BrightSettingsViewModel model=new BrightSettingsViewModel();
            BindModel(model);
            Message msg=Message.obtain();
            msg.arg1=4;
            mReadHandler.sendMessage(msg);
        }
    }

    /**
     * Reveals the content area and the main layout.
     */
    private void visibility_view(){
        fc_brightness_linear.setVisibility(View.VISIBLE);
        setMain_Linear_Visible();
    }

    /**
     * Pushes a model into the first two pages and selects the page for its type. Only the first
     * port entry is read.
     */
    private void BindModel(BrightSettingsViewModel model){
        FcBrightnessDefaultFragment mDefaultFragment = (FcBrightnessDefaultFragment)((FragmentPagerAdapter)mViewPager.getAdapter()).getItem(0);
        mDefaultFragment.setDefaultBrightness(model.getNetcardBrightInfo1().getDefaultBright());

        FcBrightnessTimeFragment mTimeFragment=(FcBrightnessTimeFragment)((FragmentPagerAdapter)mViewPager.getAdapter()).getItem(1);
        TimeBrightness[] brights = mTimeFragment.getTimeBrightness();
        List<BrightSettingsViewModel.CustomBrightItem> customBright=model.getNetcardBrightInfo1().getCustomBright();
        // Copies start hour and minute, brightness and enable flag slot by slot; stored end times
        // are ignored, since submit recomputes them.
        for (int i = 0; i < brights.length; i++) {
            if(customBright.size()>i){
                BrightSettingsViewModel.CustomBrightItem item=customBright.get(i);
                Calendar calendar=item.getStartTime();
                brights[i].time.hour = calendar.get(Calendar.HOUR_OF_DAY);
                brights[i].time.minute =calendar.get(Calendar.MINUTE);
                brights[i].brightness = item.getBrightPrecent();
                brights[i].enable = item.getIsEnable();
            }
            else
            {
                // Slots beyond the model's list are disabled but keep their previous time and
                // brightness.
                brights[i].enable=false;
            }
        }
        // Lets the time fragment redraw from the updated slot array.
        mTimeFragment.upDateTimeData();
        // Default selects page 0 and ByTimePeriod page 1; every other type selects the auto page.
        // The page listener then checks the matching radio.
        if(model.getType()==BrightType.Default)
        {
            mViewPager.setCurrentItem(0);
        }
        else if(model.getType()==BrightType.ByTimePeriod)
        {
            mViewPager.setCurrentItem(1);
        }
        else{
            mViewPager.setCurrentItem(2);
        }
    }

    /**
     * Serialises one port entry: 2 selects the second entry, and any other number the first.
     */
    private JSONObject putBrightCardJson(BrightSettingsViewModel brightSettingsViewModel, int brightNumber) {
        JSONObject cardJson = new JSONObject();
        try {
            NetcardBrightInfo netcardBrightInfo = brightSettingsViewModel.getNetcardBrightInfo1();
            if (brightNumber == 2)
            {
                netcardBrightInfo = brightSettingsViewModel.getNetcardBrightInfo2();
            }
            List<CustomBrightItem> customBrightItems = netcardBrightInfo.getCustomBright();
            JSONArray json = new JSONArray();
            for (int i = 0; i < customBrightItems.size(); i++)
            {
                CustomBrightItem item = customBrightItems.get(i);
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("isEnable", item.getIsEnable());
                jsonItem.put("brightPrecent", item.getBrightPrecent());
                // Times go out as epoch milliseconds of the Calendars, so their date part is
                // included as well as the time of day.
                jsonItem.put("startTime", item.getStartTime().getTimeInMillis());
                jsonItem.put("endTime", item.getEndTime().getTimeInMillis());
                json.put(jsonItem);
            }
            cardJson.put("defaultBright", netcardBrightInfo.getDefaultBright());
            cardJson.put("customerBright", json);
        } catch (JSONException e) {
            Log.d("Error", e.getMessage());
        }

        return cardJson;
    }

    /**
     * Reads the local luminance config: an existing file is parsed and bound, with code 2 posted;
     * otherwise an empty model is bound, with code 3 posted.
     */
    private void getModelByOffLine() {
        filePath = FileHelper.getConfigFilePath(getBaseContext(), mDevice, FileHelper.ConfigType.Luminance);
        File file = new File(filePath);
        Message msg;
        if (file.exists()) {
            BrightSettingsViewModel model = (BrightSettingsViewModel) XMLResolve.getLuminance(filePath);
            BindModel(model);
            msg=Message.obtain();
            msg.arg1=2;
            mReadHandler.sendMessage(msg);
        } else {
            BrightSettingsViewModel model=new BrightSettingsViewModel();
            BindModel(model);
            msg=Message.obtain();
            msg.arg1=3;
            mReadHandler.sendMessage(msg);
        }
    }

    /**
     * 从卡中读取
     */
    private void getModelFromSync() {
        // The reply goes to mHandler2; nothing is bound until it arrives.
        ServiceManager.getInstance().GetCard().getLuminance(getBaseContext(), mDevice, 0, mHandler2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    /**
     * Holds one instance of each page, replaced by the instance the pager restores. getItem returns
     * these instances, which the activity relies on when it casts getItem(0) and getItem(1).
     */
    static class ViewPageAdapter extends FragmentPagerAdapter {
        private FcBrightnessDefaultFragment mDefaultFragment ;
        private FcBrightnessTimeFragment mTimeFragment;
        private FcBrightnessAutoFragment mAutoFragment;
        private FragmentManager fm;
        /**
         * Set by updateFragment for a page and cleared when that page is next instantiated.
         */
        public boolean[] fragmentsUpdateFlag = {false, false, false};
        private Fragment[] fragments ;


        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
            mDefaultFragment = new FcBrightnessDefaultFragment();
            mTimeFragment = new FcBrightnessTimeFragment();
            mAutoFragment=new FcBrightnessAutoFragment();
            // Array order fixes the page index: 0 default, 1 time, 2 auto.
            fragments = new Fragment[] {mDefaultFragment, mTimeFragment,mAutoFragment};
            this.fm = fm;
            // After re-creation the manager already holds the restored pages, under the pager's tags.
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = fm.findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + i);
                if (restored != null) {
                    fragments[i] = restored;
                }
            }
        }

        /**
         * 刷新界面
         * @param pos   刷新fragments中的pos个元素
         */
        public void updateFragment(int pos)
        {
            // pos must be 0 to 2, or the array index throws.
            fragmentsUpdateFlag[pos] = true;
            this.notifyDataSetChanged();
        }

        /**
         * 页面重新实例化时清除其刷新标记
         *
         * @param container
         * @param position
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may hand back a fragment already attached to the manager; storing it
            // keeps getItem pointing at the one on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            // Positions are always 0 to 2 here, so the modulo leaves them unchanged.
            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
                //将之前置为true的位置重新置为false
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


    @Override
    public void finish() {
        // Plays a slide-out transition whenever the screen closes, including after a successful
        // write.
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
    /**
     * Turns load outcomes into visibility: 0 bad card status, 1 plain success, 2 offline file
     * read, 3 offline file missing, 4 exception.
     */
    class ReadHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 0:
                    //卡状态异常
                    if(!"true".equals(checkStatus))
                    {
                        Toast.makeText(mActivity, checkStatus, Toast.LENGTH_SHORT).show();
                    }
                    visibility_view();
                    warning.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    visibility_view();
                    warning.setVisibility(View.GONE);
                    break;
                case 2:
                    //离线 已读取到本地XML 文件的情况
                    visibility_view();
                    // The warning is hidden only when the card status was fine, so a warning shown
                    // earlier by code 0 stays visible.
                    if ("true".equals(checkStatus)) {
                        warning.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    //离线 本地XML 文件不存在的情况
                    visibility_view();
                    if ("true".equals(checkStatus)) {
                        warning.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    //出现异常
                    visibility_view();
                    // Shown with the warning because an empty model was bound after an exception.
                    warning.setVisibility(View.VISIBLE);
                    break;

            }

        }
    }

}
