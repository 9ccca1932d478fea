package cn.fenvinor.huiduapp.ledart;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.fenvinor.huiduapp.ledart.util.CrashHandler;
import cn.fenvinor.huiduapp.ledart.util.FirmwareManager;

import com.bumptech.glide.Glide;
import com.fenvinor.applibs.common.CardModelManager;
import com.umeng.commonsdk.UMConfigure;

public class FenvinorApplication extends Application {

    private static Application instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate loads any class that may sit in a
        // secondary dex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first so getAppContext returns a non-null value to the initialisers below.
        // Before onCreate it returns null.
        instance = this;
        UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY",
                null,
                UMConfigure.DEVICE_TYPE_PHONE,
                null);
        com.lzy.a.a_2.a(this);
        com.lzy.a.a_2.a().a("OkHttpUtils", false)
                .c(60000)
                .a(60000)
                .b(60000);

        org.a.b_2.a_2.a(this);
        org.a.b_2.a_2.a(false);
        CardModelManager.getInstance().init(this, true);
        FirmwareManager.getInstance().initialize();
        CrashHandler.getInstance().init(getApplicationContext());
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.a(this).f();
    }

}
