/*
 * Hosts the three-tab home screen and runs background polling of card configurations. A ViewPager
 * with a fixed three-fragment adapter shows programs, devices and settings, and both tab clicks
 * and page swipes go to updateTabs so the icons and label colours follow the visible page. onStart
 * starts the tick service and a CardPollTask thread that posts the card list on the EventBus every
 * two seconds. onStop only raises the task's stop flag, and the next onStart either clears it or
 * starts a new thread with the same task. The service is stopped only in onDestroy, and back must
 * be pressed twice within two seconds to finish.
 */
package cn.fenvinor.huiduapp.ledart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.holder.CardConfigHolder;
import cn.fenvinor.huiduapp.ledart.loader.CardListTask;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;
import cn.fenvinor.huiduapp.ledart.ui.ProgramFragment;
import cn.fenvinor.huiduapp.ledart.ui.SettingsFragment;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.service.imp.TickService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private ViewPager pager;
    private View programTab, deviceTab, settingsTab;
    private ImageView programIcon, deviceIcon, settingsIcon;
    private TextView programLabel, deviceLabel, settingsLabel;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Targets TickService and is built once in onCreate, so startPolling and onDestroy start and
     * stop the same service.
     */
    private Intent intent;
    private ProgramFragment programFragment;
    private HomeFragment deviceFragment;
    private SettingsFragment settingsFragment;
    /**
     * Runs pollTask and is replaced only after it has ended, so at most one poll thread started
     * here is alive at a time.
     */
    private Thread pollThread;
    private CardPollTask pollTask;
    /**
     * The elapsedRealtime of the last press that showed the exit toast; it is 0 until the first
     * press.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HomeActivity", "onCreate: ");
        SystemBarHelper.integrationStatusBar(this);
        setContentView(R.layout.activity_home);
        intent = new Intent(this, TickService.class);
        initViews();
        requestPermissions();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // 不调用 super，不保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other activities, so polling picks up again
        // after onStop paused it.
        startPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This only sets the flag. The thread finishes its current sleep of up to 2 s before it
        // checks the flag and exits.
        if (pollTask != null)
            pollTask.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service started on each onStart is stopped only here, so it keeps running while the
        // activity sits stopped in the background.
        stopService(intent);
    }

    @Override
    public void onBackPressed() {
        if (programFragment != null) {
            // Any open dialog on the program page is closed on every back press, whether or not
            // the app then exits.
            programFragment.dismissDialog();
        }
        long timeMillis = SystemClock.elapsedRealtime();
        // Example: a press at 10000 ms with the last toast at 0 shows the toast and records 10000.
        // A press at 11500 is 1500 ms later and finishes. A press at 13000 instead would be 3000
        // ms later and would show the toast again.
        if (timeMillis - lastBackPressTime > 2000) {
            Toast.makeText(HomeActivity.this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = timeMillis;
        } else {
            finish();
        }
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.view_pager);
        programTab = findViewById(R.id.item_program);
        deviceTab = findViewById(R.id.item_device);
        settingsTab = findViewById(R.id.item_settings);

        programIcon = (ImageView) findViewById(R.id.img_program);
        deviceIcon = (ImageView) findViewById(R.id.img_device);
        settingsIcon = (ImageView) findViewById(R.id.img_settings);

        programLabel = (TextView) findViewById(R.id.txt_program);
        deviceLabel = (TextView) findViewById(R.id.txt_device);
        settingsLabel = (TextView) findViewById(R.id.txt_settings);

        programTab.setOnClickListener(v -> onProgramClick(v));
        deviceTab.setOnClickListener(v -> onDeviceClick(v));
        settingsTab.setOnClickListener(v -> onSettingsClick(v));
        // The adapter is attached inside setupPager first, because ViewPager ignores
        // setCurrentItem while it has no adapter.
        setupPager();
        pager.setCurrentItem(0);
    }


    private void onProgramClick(View v) {
        selectTab(0);
    }

    private void onDeviceClick(View v) {
        selectTab(1);
    }

    private void onSettingsClick(View v) {
        selectTab(2);
    }

    private void setupPager() {
        initFragments();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach the tab bar only through this callback; clicks go through
                // selectTab.
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragments() {
        // All three fragments are created up front and kept in fields, so getDeviceFragment and
        // onBackPressed can reach them directly rather than through the adapter.
        programFragment = new ProgramFragment();
        deviceFragment = new HomeFragment();
        settingsFragment = new SettingsFragment();
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return programFragment;
                    case 1:
                        return deviceFragment;
                    case 2:
                        return settingsFragment;
                }
                // Not reached while getCount limits positions to 0 through 2.
                return null;
            }

            @Override
            public int getCount() {
                // Must match the cases in getItem and the three tabs handled in updateTabs.
                return 3;
            }
        };
    }

    private void updateTabs(int position) {
        // Each tab is checked on its own. For a position from 0 to 2 exactly one tab shows its
        // active icon and colour; for any other value none does.
        if (position == 0) {
            programIcon.setImageResource(R.drawable.program_active);
            programLabel.setTextColor(0xFF0066FF);
        } else {
            programIcon.setImageResource(R.drawable.program_deactive);
            programLabel.setTextColor(0xFF666666);
        }

        if (position == 1) {
            deviceIcon.setImageResource(R.drawable.device_active);
            deviceLabel.setTextColor(0xFF0066FF);
        } else {
            deviceIcon.setImageResource(R.drawable.device_deactive);
            deviceLabel.setTextColor(0xFF666666);
        }

        if (position == 2) {
            settingsIcon.setImageResource(R.drawable.setting_active);
            settingsLabel.setTextColor(0xFF0066FF);
        } else {
            settingsIcon.setImageResource(R.drawable.setting_deactive);
            settingsLabel.setTextColor(0xFF666666);
        }

    }

    private void selectTab(int position) {
        // The bar is updated at once. If the page then changes, onPageSelected repeats the same
        // update for the same position.
        updateTabs(position);
        pager.setCurrentItem(position);
    }

    //启动后台服务与后台轮询
    public void startPolling() {
        try {
            // A failure to start the service is printed and skipped, so polling still begins.
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first call builds the task, and later calls clear its stop flag. If onStart follows
        // onStop while the old thread is still sleeping, clearing the flag lets that thread keep
        // looping and no new one is made. Once the old thread has exited, a new thread runs the
        // same task.
        if (pollTask == null) {
            pollTask = new CardPollTask(getApplicationContext());
        } else {
            pollTask.resume();
        }
        if (pollThread == null || !pollThread.isAlive()) {
            pollThread = new Thread(pollTask);
            pollThread.start();
        }
    }

    public HomeFragment getDeviceFragment() {
        return deviceFragment;
    }

    private void requestPermissions() {
        // Only the entries not yet granted are collected below.
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.INTERNET");
        permissions.add("android.permission.ACCESS_NETWORK_STATE");
        permissions.add("android.permission.CHANGE_NETWORK_STATE");
        permissions.add("android.permission.CHANGE_WIFI_MULTICAST_STATE");
        permissions.add("android.permission.CHANGE_WIFI_STATE");
        permissions.add("android.permission.ACCESS_WIFI_STATE");
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        permissions.add("android.permission.RECORD_AUDIO");
        permissions.add("android.permission.MODIFY_AUDIO_SETTINGS");
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.VIBRATE");
        permissions.add("android.permission.WAKE_LOCK");
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.SYSTEM_ALERT_WINDOW");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");


        List<String> requires = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String perm = permissions.get(i);
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                requires.add(perm);
            }
        }
        int size = requires.size();
        // If everything is already granted, no request is made. Otherwise all missing permissions
        // go out in one request with request code 0.
        if (size > 0) {
            ActivityCompat.requestPermissions(this, requires.toArray(new String[size]), 0);
        }

    }

    // 每两秒读取一次卡配置列表并通过事件总线发出
    private static class CardPollTask implements Runnable {
        /**
         * Written by the UI thread through stop and resume and read by the poll thread, so it is
         * volatile to make each change visible to the loop.
         */
        private volatile boolean stopped;

        CardPollTask(Context context) {
        }

        @Override
        public void run() {
            // The flag is not reset here. startPolling clears it through resume, so a stop that
            // arrives before the thread begins is kept.
            while (!stopped) {
                // Loaded on the poll thread, off the UI thread. A null result is posted as an
                // empty list, so the list given to the holder is never null.
                List<CardConfig> configs = CardListTask.loadCards(null);
                ArrayList<CardConfig> list = new ArrayList<>();
                if (configs != null)
                    list.addAll(configs);
                CardConfigHolder holder = new CardConfigHolder(list);
                EventBus.getDefault().post(holder);
                // The sleep comes after each post, so the first list goes out at once and later
                // ones follow every 2 s plus the load time.
                SystemClock.sleep(2000);
            }
        }

        public void resume() {
            stopped = false;
        }

        public void stop() {
            stopped = true;
        }
    }
}
