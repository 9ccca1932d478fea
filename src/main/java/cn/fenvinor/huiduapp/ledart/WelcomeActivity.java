/*
 * Splash screen that applies the theme, starts one-time initialisation on a background thread and
 * opens HomeActivity after 1.5 s. It reports its resume and pause to Umeng analytics. The jump
 * does not wait for the background work to finish.
 */
package cn.fenvinor.huiduapp.ledart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.FontDownloadManager;
import cn.fenvinor.huiduapp.ledart.util.StartupLoader;

import com.galtedex.fullcolorprogram.text.BorderEffectManager;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.common.file.ActivityHelper;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

    /**
     * Created during construction on the main thread, so it uses that thread's looper and jumpTask
     * runs on the main thread.
     */
    private Handler handler = new Handler();
    private Runnable jumpTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyTheme(this);
        setContentView(R.layout.activity_welcome);
        initInBackground();
        scheduleJump();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending jump, so leaving the splash screen within 1.5 s does not open
        // HomeActivity later.
        handler.removeCallbacks(jumpTask);
    }

    private void initInBackground() {
        new Thread() {
            @Override
            public void run() {
                BorderEffectManager.getInstance(getApplicationContext());
                Context context = getApplicationContext();
                // Fonts are downloaded and loaded only when the settings file is missing and the
                // download reports success; StartupLoader runs in every case.
                if (!TypefaceManager.checkFontSettingFileExist(context)){
                    if (FontDownloadManager.getInstance().downloadFontConfig()){
                        TypefaceManager.loadAllFonts(context);
                    }

                }
                StartupLoader.load();
            }
        }.start();
    }

    //延迟1.5秒后跳转到首页
    private void scheduleJump() {
        jumpTask = () -> openHome();
        handler.postDelayed(jumpTask, 1500);
    }

    //打开首页并关闭欢迎页
    private void openHome() {
        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so pressing back on the home
        // screen does not return to it.
        finish();
    }
}
