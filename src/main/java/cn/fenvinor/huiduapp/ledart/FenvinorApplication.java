/*
 * Application entry point that sets up process-wide services once per process start. It installs
 * MultiDex first, then initialises analytics, the HTTP client, xUtils, the Universal Image Loader,
 * the card model and firmware managers, and finally the crash handler. It keeps itself in a static
 * field so other code can reach the application context. It frees Glide's memory cache when the
 * system reports low memory.
 */
package cn.fenvinor.huiduapp.ledart;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.fenvinor.huiduapp.ledart.util.CrashHandler;

import com.bumptech.glide.Glide;
import com.fenvinor.applibs.common.CardModelListManager;
import com.fenvinor.applibs.firmware.FirmwareManager;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;

import org.xutils.x;

public class FenvinorApplication extends Application {

    /**
     * Set at the start of onCreate; getAppContext and getApp return null if called before that.
     */
    private static Application instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the init calls there.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY",
                null,
                UMConfigure.DEVICE_TYPE_PHONE,
                null);
        OkHttpUtils.init(this);
        // All three timeouts are in milliseconds, so 60000 gives each one 60 seconds.
        OkHttpUtils.getInstance().debug("OkHttpUtils", false)
                .setConnectTimeout(60000)
                .setReadTimeOut(60000)
                .setWriteTimeOut(60000);

        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        x.Ext.setDebug(false);
        CardModelListManager.init(this);
        CardModelListManager.checkUpdates(this);
        new FirmwareManager();
        CrashHandler.getInstance().init(getApplicationContext());
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Application getApp() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

}
