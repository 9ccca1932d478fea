/*
 * Hosts a two-page ViewPager, with local devices on page 0 and web devices on page 1, and title
 * tabs whose alpha marks the active page. The first card configs and cards come from the launching
 * intent and are pushed into LocalDevicesFragment on each onResume. Between onStart and onStop a
 * polling loop runs: getDeviceTask reloads the lists on a single-thread executor, refreshLocal
 * hands them to the fragment on the main thread, and refreshListTask repeats this every two
 * seconds while the local page is shown. The activity also starts TickService on create, then
 * stops it on destroy and saves the card configs to files.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.fenvinor.huiduapp.LocalDevicesFragment;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.MyCardFragmentHelper;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardManager;
import com.fenvinor.applibs.service.imp.TickService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DevicesActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    
    public static String TAG = DevicesActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TextView localTitle, webTitle;
    private DevicesFragmentViewPagerAdatper devicesFragmentViewPagerAdatper;
    private LocalDevicesFragment localDevicesFragment;
    private WebDevicesFragment webDevicesFragment;
    /**
     * Set by both tab clicks and page swipes; the polling loop reloads data only while this is
     * true.
     */
    private boolean isLocalShow = true;


    private Context _context;
    private final CardManager mCardManager = CardManager.getInstance();

    /**
     * Delay in milliseconds between polling rounds.
     */
    private final int TIME = 2000;
    /**
     * Written by getDeviceListData on the executor thread and read on the main thread by
     * refreshLocal and onResume.
     */
    private List<CardConfig> devicesList = null;
    private List<Card> cards = null;
    private Handler mHandler;
    private Intent mHeartbeatService;
    private ExecutorService mExecutor;
    /**
     * True between onStart and onStop; refreshLocal and refreshListTask reschedule only while it
     * is set.
     */
    private boolean mStarted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LangHelper.initLanguage(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inet_devices);
        // Integrate into the system bar
        SystemBarHelper.integrationStatusBar(this);
        //initialize the view
        initView();
        _context = this.getApplicationContext();
        // handler on the main thread for posting the timed tasks
        mHandler = new Handler();
        // start the heartbeat service
        mHeartbeatService = new Intent(this, TickService.class);
        // The intent is kept so onDestroy can stop the same service.
        startService(mHeartbeatService);
    }


    /**
     * initialize the view
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.devices_viewpager);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        localTitle = (TextView) findViewById(R.id.devices_txt_local);
        webTitle = (TextView) findViewById(R.id.devices_txt_web);
        localTitle.setOnClickListener(this);
        webTitle.setOnClickListener(this);
        // initData runs after the views are found because it installs the adapter on viewPager.
        initData();

    }


    @Override
    public void onClick(View v) {
        // A title tap applies the same alpha switch as onPageSelected, and setCurrentItem also
        // fires onPageSelected when the page changes, so the same values are set twice.
        switch (v.getId()) {
            case R.id.devices_txt_local:
                isLocalShow = true;
                localTitle.setAlpha(1f);
                webTitle.setAlpha(0.4f);
                viewPager.setCurrentItem(0);
                break;
            case R.id.devices_txt_web:
                isLocalShow = false;
                localTitle.setAlpha(0.4f);
                webTitle.setAlpha(1f);
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_go_back:
                finish();
                break;
        }
    }


    private void initData() {

        Intent intent = super.getIntent();
        Bundle build = intent.getExtras();
        // Both extras are cast to ArrayList; they seed the fields until the first polling round
        // replaces them.
        devicesList = (ArrayList<CardConfig>) build.getSerializable("localCardConfigs");
        cards = (ArrayList<Card>) build.getSerializable("localCards");

        // The pager adapter may later replace this reference with a restored instance; see
        // instantiateItem.
        localDevicesFragment = new LocalDevicesFragment();

        webDevicesFragment = new WebDevicesFragment();
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(localDevicesFragment);
        fragmentList.add(webDevicesFragment);

        devicesFragmentViewPagerAdatper = new DevicesFragmentViewPagerAdatper(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(devicesFragmentViewPagerAdatper);
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            isLocalShow = true;
            localTitle.setAlpha(1f);
            webTitle.setAlpha(0.4f);
        }
        if (position == 1) {
            isLocalShow = false;
            localTitle.setAlpha(0.4f);
            webTitle.setAlpha(1f);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Reload the local device list data
     */
    public void refreshDeviceList() {

        // Only reloads the fields; the fragment sees the new lists at the next refreshLocal or
        // onResume.
        getDeviceListData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the fragment whatever the fields hold now: intent data before the first poll,
        // polled data after it.
        localDevicesFragment.setLocalDevices(devicesList, cards);
        // page statistics
        MobclickAgent.onResume(this);
        // reapply the language setting
        try {
            LangHelper.initLanguage(this);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created on the first start, or again if it has been shut down; later starts reuse the
        // same single thread, so polling rounds never overlap.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mStarted = true;
        // Starts one polling round at once; from here the loop keeps itself going.
        mExecutor.execute(getDeviceTask);
    }

    // loads the device list, refreshes the local page and schedules the next run after 2 seconds
    Runnable getDeviceTask = new Runnable() {
        @Override
        public void run() {
            getDeviceListData();
            // The fragment must be updated on the main thread, so the result is handed over
            // through the Handler.
            mHandler.post(refreshLocal);
        }
    };

    public void getDeviceListData() {

        devicesList = CardListHelper.getCardConfigList(_context);
        cards = mCardManager.getCardList();
    }

    Runnable refreshLocal = new Runnable() {
        @Override
        public void run() {
            if (null != localDevicesFragment) {
                localDevicesFragment.setLocalDevices(devicesList, cards);
            }
            // Removing first keeps at most one refreshListTask pending, so repeated rounds cannot
            // stack timers.
            mHandler.removeCallbacks(refreshListTask);
            if (mStarted) {
                mHandler.postDelayed(refreshListTask, TIME);
            }
        }
    };

    Runnable refreshListTask = new Runnable() {
        @Override
        public void run() {
            // While the web page is shown nothing is reloaded; the task just checks again every
            // 2000 ms until the local page returns or the activity stops.
            if (isLocalShow) {
                if (null != mExecutor && !mExecutor.isShutdown()) {
                    mExecutor.execute(getDeviceTask);
                }
            } else if (mStarted) {
                mHandler.postDelayed(refreshListTask, TIME);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // page statistics
        MobclickAgent.onPause(this);
    }

    // app switch to the background, the device list can no longer need to automatically update the local equipment
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag stops rescheduling; a refreshLocal already posted still updates the
        // fragment but schedules nothing more.
        mStarted = false;
        if (null != mHandler)
            mHandler.removeCallbacks(refreshListTask);
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a running round finish but accepts no new tasks, which is why
        // refreshListTask checks isShutdown before submitting.
        if (null != mExecutor && !mExecutor.isShutdown()) {
            mExecutor.shutdown();
        }
        // stop the heartbeat service
        stopService(mHeartbeatService);
        // save the card files
        List<CardConfig> cardConfigs = CardListHelper.getCardConfigList(this.getApplicationContext());
        MyCardFragmentHelper.saveCardFiles(this, cardConfigs);
        super.onDestroy();
    }

    // Implement sideslip animation to the right out
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Serves the fixed fragment list, so page positions match list indices: 0 is local and 1 is
     * web.
     */
    class DevicesFragmentViewPagerAdatper extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public DevicesFragmentViewPagerAdatper(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the FragmentManager can hand back an existing fragment instead of
            // calling getItem, so the field is pointed at the instance actually attached.
            Object item = super.instantiateItem(container, position);
            if (item instanceof LocalDevicesFragment) {
                localDevicesFragment = (LocalDevicesFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }


}
