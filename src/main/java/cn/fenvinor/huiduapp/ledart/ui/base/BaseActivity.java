package cn.fenvinor.huiduapp.ledart.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fenvinor.applibs.common.file.ActivityHelper;
import com.umeng.a.c_2;

/**
 * Applies the theme on create, on every configuration change and again on each resume.
 */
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
        // c_2.b here is paired with c_2.a in onPause; keep them in matching callbacks.
        c_2.b(this);
        ActivityHelper.applyTheme(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.a(this);
    }

    protected void showToast2(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }



}
