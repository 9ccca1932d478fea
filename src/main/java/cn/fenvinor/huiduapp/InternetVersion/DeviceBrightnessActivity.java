/*
 * Lets the user view and change the brightness settings of one remote device, whose guid comes
 * from the launching intent, across three pager pages: a fixed default level, time-of-day slots
 * and automatic mode. On creation the content is hidden and getBright fetches the current
 * settings, fills the first two fragments and opens the page matching the stored mode. The radio
 * group and the pager select each other's position, so the radio index always equals the page
 * index. On submit the fragments' values are read back into a fresh model, each enabled slot's end
 * time is derived from the next enabled slot, and setBright posts it.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.card.FcBrightnessAutoFragment;
import cn.fenvinor.huiduapp.fullcolor.card.FcBrightnessDefaultFragment;
import cn.fenvinor.huiduapp.fullcolor.card.FcBrightnessTimeFragment;
import cn.fenvinor.huiduapp.util.StatusBarUtils;
import cn.fenvinor.view.FilterMenuDialog;
import cn.fenvinor.view.SettingActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.entity.InetBrightSetting;
import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponseToFail;
import com.fenvinor.applibs.InternetVersion.model.InetBrightModel;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.constant.InetURL;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Headers;

/**
 * Relies on the SettingActivity base for the submit callback, the stub inflation, the main layout
 * toggles and the action bar modes.
 */
public class DeviceBrightnessActivity extends SettingActivity {

    private static String TAG = "DeviceBrightnessActivity";
    /**
     * Kept so the anonymous listeners and network callbacks can use the activity as their context.
     */
    private DeviceBrightnessActivity _activity;
    private UserService userService;

    private LinearLayout fc_brightness_linear;

    private ViewPager mViewPager;
    /**
     * Holds three buttons whose index matches the pager position, so the page listener can check
     * mRadios[position] directly.
     */
    private RadioButton[] mRadios;
    private View warning;
    private String guid;

    /**
     * Last settings returned by the server; only NetCard1 of it is ever read.
     */
    private InetBrightModel getInetBrightModel;
    /**
     * Rebuilt on every submit and needed as the outer instance for the inner CustomBrightItem and
     * NetcardBrightInfo objects.
     */
    private InetBrightModel setInetBrightModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkIcon(this, true);
        LangHelper.initLanguage(getBaseContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_brightness);
        _activity = this;
        setTitle(R.string.detail_operate_luminance_setting);
        userService = UserService.getmInstance();
        guid = super.getIntent().getStringExtra("guid");

        mViewPager = (ViewPager) findViewById(R.id.viewPage);
        mViewPager.setAdapter(new DeviceBrightnessActivity.ViewPageAdapter(
                getSupportFragmentManager()));

        fc_brightness_linear = (LinearLayout) findViewById(R.id.fc_brightness_linear);
        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
        mRadios = new RadioButton[3];
        mRadios[0] = (RadioButton) findViewById(R.id.radio0);
        mRadios[1] = (RadioButton) findViewById(R.id.radio1);
        mRadios[2] = (RadioButton) findViewById(R.id.radio2);

        /* 当RadioButton被选中时，viewPage切换到对应页面 */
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

		/* 当viewpage切换到某一页时，对应的RadioButton被选中 */
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard keeps a position outside the three buttons from indexing past the
                // array.
                if (position < mRadios.length) {
                    mRadios[position].setChecked(true);
                }
            }

        });

        this.setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit() {
                // With no network or no login nothing is built or sent.
                if (userService.isNetworkAndIsLogin(_activity)) {
                    int pageIndex = mViewPager.getCurrentItem();
                    // The conflict check only runs while the time page is showing; submitting from
                    // another page still reads the time slots without it.
                    if (pageIndex == 1) {
                        FcBrightnessTimeFragment fcBrightnessTimeFragment = (FcBrightnessTimeFragment) ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(pageIndex);
                        if (fcBrightnessTimeFragment.getConflictError()) {
                            fcBrightnessTimeFragment.showAllConflictHit();
                            return;
                        }
                    }

                    setInetBrightModel = new InetBrightModel();
                    // getItem returns the fragment instances the pager has attached, so these casts
                    // hold and the values read are the ones the user edited.
                    FcBrightnessDefaultFragment brightnessDefaultFragment = (FcBrightnessDefaultFragment) ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(0);
                    FcBrightnessTimeFragment fcBrightnessTimeFragment = (FcBrightnessTimeFragment) ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(1);
                    List<InetBrightModel.CustomBrightItem> customBrights = new ArrayList<>();
                    FcBrightnessTimeFragment.TimeBrightness[] timeBrightnesses = fcBrightnessTimeFragment.getTimeBrightness();
                    // Each slot's end is derived rather than edited. A disabled slot ends at its
                    // own start. An enabled slot ends one second before the nearest enabled slot
                    // that follows it, wrapping past midnight.
                    for (int i = 0, size = timeBrightnesses.length; i < size; i++) {
                        Calendar canlendarStart = timeBrightnesses[i].time
                                .getCalendar();
                        Calendar canlendarEnd = Calendar.getInstance();

                        // A separate getCalendar call is used, so the end and start are separate
                        // values.
                        if (!timeBrightnesses[i].enable) {
                            canlendarEnd = timeBrightnesses[i].time.getCalendar();
                        } else {
                            boolean find = false;
                            int target = 0;
                            // diff starts at a full day (1440 minutes), so any other enabled slot
                            // is closer than that.
                            int diff = 24 * 60, tmp0 = 0, tmp1 = 0;
                            tmp0 = timeBrightnesses[i].time.getAllMinutes();
                            for (int j = 0; j < size; j++) {
                                if (!timeBrightnesses[j].enable || j == i) {
                                    continue;
                                }
                                find = true;
                                tmp1 = timeBrightnesses[j].time.getAllMinutes();
                                // An earlier slot is treated as being on the next day. For a slot
                                // at 22:00 (1320), one at 08:00 (480) becomes 1920 with a diff of
                                // 600. One at 20:00 (1200) becomes 2640 with a diff of 1320, so
                                // 08:00 wins and the end is 07:59:59.
                                if (tmp0 > tmp1) {
                                    tmp1 += 24 * 60;
                                }
                                // With a strict comparison a tie keeps the lower index. Another
                                // enabled slot at the same minute gives a diff of 0, so the end
                                // becomes start minus one second.
                                if (tmp1 - tmp0 < diff) {
                                    diff = tmp1 - tmp0;
                                    target = j;
                                }
                            }
                            // As the only enabled slot, it covers the whole day. A 00:00 start
                            // ends at 23:59:59.
                            if (!find) {
                                canlendarEnd.setTime(canlendarStart.getTime());
                                canlendarEnd.add(Calendar.SECOND, -1);
                            } else {
                                canlendarEnd = timeBrightnesses[target].time
                                        .getCalendar();
                                canlendarEnd.add(Calendar.SECOND, -1);
                            }
                        }
                        // Both times pass through getUTCTimeDate and are reparsed as HH:mm:ss, so
                        // only the time of day is kept.
                        customBrights.add(setInetBrightModel.new CustomBrightItem(
                                timeBrightnesses[i].enable,
                                timeBrightnesses[i].brightness,
                                DateUtils.stringToDate(DateUtils.getUTCTimeDate(canlendarStart), "HH:mm:ss"),
                                DateUtils.stringToDate(DateUtils.getUTCTimeDate(canlendarEnd), "HH:mm:ss")));
                    }
                    // The plot value sent equals the current page index: 0 default, 1 time-based,
                    // 2 automatic.
                    int plot;
                    if (pageIndex == 0) {
                        plot = 0;//默认亮度
                    } else if (pageIndex == 1) {
                        plot = 1;//分时亮度
                    } else {
                        plot = 2;//自动亮度
                    }

                    // The ports are not distinguished, so both cards get identical default
                    // brightness, plot and slot list.
                    setInetBrightModel.setDistinguishNetworkPort(false);
                    setInetBrightModel.setNetCard1(setInetBrightModel.new NetcardBrightInfo(brightnessDefaultFragment.getDefaultBrightness(), plot, customBrights));
                    setInetBrightModel.setNetCard2(setInetBrightModel.new NetcardBrightInfo(brightnessDefaultFragment.getDefaultBrightness(), plot, customBrights));

                    setBright();
                }

            }
        });
        // The warning button starts hidden and is shown only when loading the settings fails;
        // tapping it opens the sync warning dialog.
        warning = inflateViewStub(R.layout.button_warning);
        warning.setVisibility(View.GONE);
        if (warning != null) {
            warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningDlg();
                }
            });
        }

        // The content stays hidden until getBright's callback calls hideLoadingUI, which every
        // outcome path does.
        showLoadingUI();
        getBright();
    }

    /**
     * Fills the window from the bottom with the dialog_sync_waring layout, using the same view as
     * both content and anchor for FilterMenuDialog.
     */
    private void showWarningDlg() {
        ViewGroup contentView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.dialog_sync_waring, null);

        FilterMenuDialog filterMenuDialog = new FilterMenuDialog(this, contentView, R.style.Program_operation_dialog_Animation, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        filterMenuDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Hides the brightness pages together with the base class's main layout while a request is
     * loading.
     */
    private void showLoadingUI() {
        fc_brightness_linear.setVisibility(View.GONE);
        this.setMain_Linear_Hide();

    }

    /**
     * Reverses showLoadingUI; called after a fetch whatever its result, so the pages show even
     * when loading failed.
     */
    private void hideLoadingUI() {
        fc_brightness_linear.setVisibility(View.VISIBLE);
        this.setMain_Linear_Visible();
    }

    /**
     * Each fragment is created once with the adapter, or replaced by the instance the pager
     * restores, and kept in a fixed order. The activity
     * depends on index 0 being the default page, 1 the time page and 2 the automatic page.
     */
    static class ViewPageAdapter extends FragmentPagerAdapter {
        private FcBrightnessDefaultFragment mDefaultFragment = new FcBrightnessDefaultFragment();
        private FcBrightnessTimeFragment mTimeFragment = new FcBrightnessTimeFragment();
        private FcBrightnessAutoFragment mAutoFragment = new FcBrightnessAutoFragment();
        /**
         * The array order fixes the page positions used by getItem, getCount and the activity's
         * casts.
         */
        private Fragment[] fragments = { mDefaultFragment, mTimeFragment,
                mAutoFragment };
        /**
         * One flag per page. updateFragment sets it and instantiateItem clears it.
         */
        public boolean[] fragmentsUpdateFlag = { false, false, false };

        private FragmentManager fm;

        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
            // After re-creation the manager already holds the restored pages, under the pager's tags.
            for (int i = 0; i < fragments.length; i++) {
                // The tag follows FragmentPagerAdapter's naming of "android:switcher:" plus the
                // pager view id and the position. It therefore only matches pages that were
                // attached to the pager with id viewPage.
                Fragment restored = fm.findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + i);
                if (restored != null) {
                    fragments[i] = restored;
                }
            }
        }

        /**
         * Marks the page and calls notifyDataSetChanged so the pager re-queries the adapter.
         */
        public void updateFragment(int pos) {
            fragmentsUpdateFlag[pos] = true;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            fragments[position] = fragment;
            // There are only three positions, so the modulo leaves the index unchanged.
            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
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
     * 获取亮度
     */
    protected void getBright() {
        // The guid goes both into the query string and into the request params.
        List<OkHttpUtils.Param> params = UserService.getParams("guid", guid);
        final String url1 = InetURL.getInstance().GetBriht(getBaseContext()) + "?guid=" + guid;

        userService.getData(url1, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "返回数据" + response);
                // A null result from DeviceListHelp is handled as a failed load through
                // getBrightFail.
                AuthResult<InetBrightModel> authResult = DeviceListHelp.getDeviceBright(response);
                if (authResult != null) {
                    if (authResult.isSuccess()) {
                        //加载亮度成功
                        getInetBrightModel = authResult.getModel();

                        // The time fragment's slot array is edited in place and then redrawn with
                        // upDateTimeData.
                        FcBrightnessDefaultFragment fcBrightnessDefaultFragment = (FcBrightnessDefaultFragment) ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(0);
                        fcBrightnessDefaultFragment.setDefaultBrightness(getInetBrightModel.getNetCard1().getDefaultBright());
                        FcBrightnessTimeFragment fcBrightnessTimeFragment = (FcBrightnessTimeFragment) ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(1);
                        FcBrightnessTimeFragment.TimeBrightness[] timeBrightnesses = fcBrightnessTimeFragment.getTimeBrightness();
                        List<InetBrightModel.CustomBrightItem> customBrights = getInetBrightModel.getNetCard1().getCustomBright();
                        // Server slots are copied by index into the fragment's existing slots.
                        // Hour and minute come from the start time after conversion with
                        // getGMTTimeDate, and the end time is not read back.
                        for (int i = 0; i < customBrights.size(); i++) {
                            InetBrightModel.CustomBrightItem customBrightItem = customBrights.get(i);
                            Date date = DateUtils.getGMTTimeDate(DateUtils.formatDate(customBrightItem.getStartTime(), "HH:mm:ss"));
                            Calendar c = Calendar.getInstance();
                            c.setTime(date);
                            timeBrightnesses[i].time.hour = (c
                                    .get(Calendar.HOUR_OF_DAY));
                            timeBrightnesses[i].time.minute = (c
                                    .get(Calendar.MINUTE));

                            timeBrightnesses[i].brightness = (customBrightItem.getBrightness());
                            timeBrightnesses[i].enable = (customBrightItem.isCheck());

                        }
                        fcBrightnessTimeFragment.upDateTimeData();

                        // Plot 0 opens the default page and 1 the time page; any other value opens
                        // the automatic page.
                        if (getInetBrightModel.getNetCard1().getPlot() == 0) {
                            mViewPager.setCurrentItem(0);
                        } else if (getInetBrightModel.getNetCard1().getPlot() == 1) {
                            mViewPager.setCurrentItem(1);
                        } else {
                            mViewPager.setCurrentItem(2);
                        }

                        // A successful load hides any warning left over from an earlier failure.
                        warning.setVisibility(View.GONE);
                        hideLoadingUI();
                    } else {
                        // A structured API error is shown through NetMsgHint; without one a
                        // generic load-failure toast is shown. Either way the warning button
                        // appears.
                        ApiErrorModel apiErrorModel = authResult.getApiErrorModel();
                        if (apiErrorModel != null) {
                            //获取亮度失败
                            NetMsgHint.apiErrorCodeHint(apiErrorModel.getApiError(), _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(R.string.
                                    web_get_bright_fail), Toast.LENGTH_SHORT).show();
                        }
                        warning.setVisibility(View.VISIBLE);
                        hideLoadingUI();
                    }
                } else {
                    getBrightFail();
                }
            }

            // A transport failure shows the warning and reveals the pages even though no data was
            // loaded.
            @Override
            public void onFailure(Exception e) {
                warning.setVisibility(View.VISIBLE);
                hideLoadingUI();
                NetMsgHint.ExceptionCode(e, _activity);

            }
        }, params);
    }

    /**
     * 设置亮度
     */
    protected void setBright() {
        // The action bar stays busy until one of the callbacks resets it to ACTIONS.
        setActionBarMode(ActionBarMode.BUSY);

        // The HH:mm:ss date format makes Gson write any Date fields of the model as times of day,
        // matching how the slot times were built.
        Gson gson = new GsonBuilder().setDateFormat("HH:mm:ss").create();

        // Sends an empty first value, the model and a one-element array with this device's guid.
        InetBrightSetting inetBrightSetting = new InetBrightSetting("", setInetBrightModel, new String[]{guid});
        String jsonString = gson.toJson(inetBrightSetting);
        if (jsonString != null) {
            LogUtils.d(TAG, "gson.toJson数据" + jsonString);
        }

        List<OkHttpUtils.Param> params = UserService.getParams("jsonString", jsonString);
        String hduser = null;
        String hdpassword = null;
        // The stored credentials fall back to "unknown" when no entries exist.
        SharedPreferences authSharedPreferences = this.userService.getSharedPreferences(_activity.getApplicationContext());
        hduser = authSharedPreferences.getString("HdUser", "unknown");
        hdpassword = authSharedPreferences.getString("HdPassword", "unknown");

        // The same JSON payload travels both as a header and as a request param.
        Headers headers = new Headers.Builder()
                .add("AuthKey", "YOUR_AUTH_KEY")
                .add("HdUser", hduser)
                .add("HdPassword", hdpassword)
                .add("jsonString", jsonString)
                .build();

        userService.getData(InetURL.getInstance().SetBright(_activity), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "返回数据" + response);
                HDJsonResponse json = new HDJsonResponse(response);
                if (json != null) {
                    // Only success together with a data value of exactly "True" counts as applied;
                    // the activity then closes and shows the committed toast.
                    if (json.success && "True".equals(json.data)) {
                        Toast.makeText(_activity, _activity.getString(R.string.task_already_commit), Toast.LENGTH_SHORT).show();
                        _activity.finish();
                    } else {
                        // On any other reply the data string is parsed as a failure object and its
                        // API error is shown.
                        HDJsonResponseToFail jsonFail = new HDJsonResponseToFail(json.data);
                        if (jsonFail != null) {
                            NetMsgHint.apiErrorCodeHint(jsonFail.apiError, _activity);
                        } else {
                            Toast.makeText(_activity, _activity.getString(
                                    R.string.task_commit_fail), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(_activity,
                            _activity.getString(R.string.task_commit_fail),
                            Toast.LENGTH_SHORT).show();
                }
                // Resets the action bar on every success-path outcome, including after finish.
                setActionBarMode(ActionBarMode.ACTIONS);
            }

            @Override
            public void onFailure(Exception e) {
                // On transport failure the activity stays open, so the user can submit again.
                setActionBarMode(ActionBarMode.ACTIONS);
                NetMsgHint.ExceptionCode(e, _activity);
                LogUtils.d(TAG, "请求服务器出错" + e.getLocalizedMessage());
            }
        }, headers, params);
    }

    /**
     * Same outcome as a failed server reply without an error model: warning button, pages shown,
     * load-failure toast.
     */
    private void getBrightFail() {
        warning.setVisibility(View.VISIBLE);
        hideLoadingUI();
        Toast.makeText(_activity, _activity.getString(
                R.string.web_get_bright_fail), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Forwards the resume and pause events to Umeng's MobclickAgent for usage analytics.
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

    /**
     * Every close, including the one after a successful submit, slides the screen out to the
     * right.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
