/*
 * Base for the app's activities: applies the theme through ActivityHelper on create, on resume and
 * after a configuration change, and brackets each time the activity is in the foreground with
 * matching MobclickAgent resume and pause calls.
 */
package cn.fenvinor.huiduapp.ledart.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fenvinor.applibs.common.file.ActivityHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActivityHelper.applyTheme(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.applyTheme(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume here is paired with onPause in onPause; keep them in matching callbacks.
        MobclickAgent.onResume(this);
        ActivityHelper.applyTheme(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows the given text as a short toast, using this activity as the context.
     */
    protected void showToast2(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }



}
