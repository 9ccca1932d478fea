/*
 * Splash screen that applies the chosen language and makes sure the export folder and an empty
 * test.txt exist, asking the media scanner to index the folder. It then opens MainActivity after
 * 1500 ms and finishes. Meanwhile a background thread obtains the BordersManager and
 * TypefaceManager singletons. onDestroy removes the pending launch, so leaving the splash early
 * does not open MainActivity.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import cn.fenvinor.richeditor.TypefaceManager;

import com.galtedex.fullcolorprogram.edit.BordersManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.LogHelper;
import com.fenvinor.applibs.common.file.MediaScanHelper;
import com.fenvinor.applibs.entity.model.simplecolor.LanguageModel;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;

public class WelcomeActivity extends Activity {
	private Handler mHandler = new Handler();
	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化语言环境
		initLanguage(getBaseContext());

		setContentView(R.layout.activity_welcome);

		LogHelper.WriteLog(getBaseContext(), "");

		// 检查Export文件夹并创建
		String exportFolder = FileHelper.getExportDirPath(getBaseContext());
		File file = new File(exportFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		// 通知系统扫描空媒体文件用于在电脑上显示
		File testFile = new File(file.getAbsolutePath() + File.separator
				+ "test.txt");
		// test.txt is created and the scan requested only while the file is missing, so later
		// starts skip both; any failure is only logged.
		if (!testFile.exists()) {
			try {
				testFile.createNewFile();
				MediaScanHelper mediaScannerWrapper = new MediaScanHelper(
						getBaseContext(), file.getAbsolutePath(),
						"application/txt");
				mediaScannerWrapper.connect();
			} catch (Exception ex) {
				LogHelper.WriteLog(getBaseContext(), ex.toString());
			}
		}

		mRunnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
		mHandler.postDelayed(mRunnable, 1500);
		// The singletons are obtained off the main thread so that their setup does not hold up the
		// splash screen.
		new Thread() {
			@Override
			public void run() {
				BordersManager.getInstance(getApplicationContext());
				TypefaceManager.getInstance(getApplicationContext());
			}
		}.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
		LangHelper.initLanguage(getBaseContext());
	}

    @Override
    public void onResume() {
        super.onResume();
        LangHelper.initLanguage(getBaseContext());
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
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * The "country" value in the "lock" preferences overrides the system language, and any value
	 * containing "ja" is cut to "ja". LanguageModel receives the code before the switch, and only
	 * "zh", "en" and "tw" get their own locale. So a stored "ja_JP" records "ja" but switches to
	 * Locale.US.
	 */
	public static void initLanguage(Context context) {
		String countryCode = context.getResources().getConfiguration().locale
				.getLanguage();
		String configCountry = context.getSharedPreferences("lock", Context.MODE_PRIVATE)
				.getString("country", "");
		if (configCountry != null && configCountry.length() > 0) {
			countryCode = configCountry;
			if (countryCode.contains("ja")) {
				countryCode = "ja";
			}
		}
		LanguageModel.setCountry(countryCode);
		switch (countryCode) {
		case "zh":
			LangHelper.switchLanguage(context, Locale.SIMPLIFIED_CHINESE);
			break;
		case "en":
			LangHelper.switchLanguage(context, Locale.US);
			break;
		case "tw":
			LangHelper.switchLanguage(context, Locale.TRADITIONAL_CHINESE);
			break;
		default:
			LangHelper.switchLanguage(context, Locale.US);
			break;
		}
	}


}
