/*
 * Settings-style screen showing the app's version name and the current system language, with rows
 * for going back and for opening the language picker. onCreate tints the system bar, wires both
 * rows and fills the two text views; the language label comes from the locale's language code,
 * with Chinese in region TW mapped to the traditional Chinese label. onResume and onPause report
 * the screen's visibility to MobclickAgent in matching pairs.
 */
package cn.fenvinor.huiduapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.fenvinor.huiduapp.ledart.util.AppVersions;
import cn.fenvinor.huiduapp.util.SetSystemBarTint;

import com.umeng.analytics.MobclickAgent;

public class User_Info extends AppCompatActivity {

    private TextView season_text;
    private Activity mActivity;

    private TextView language_show;

    /**
     * Marks onCreate as targeting Lollipop so that newer APIs used there pass the lint check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // The bar tint is set right after the layout is attached and before the views are looked
        // up.
        SetSystemBarTint setSystemBarTint = new SetSystemBarTint(this);
        setSystemBarTint.setSystemBarTint_Color(R.color.mainactivity_systembartint);
        mActivity = this;
        findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row behaves like the system back key, so this activity is finished the
                // same way.
                mActivity.onBackPressed();
            }
        });
        findViewById(R.id.shou_Lineaner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The language picker is reached by this action string, not by a class name.
                intent.setAction(".simplecolor.LanguageSelect");
                startActivity(intent);
            }
        });

        season_text = (TextView) findViewById(R.id.season_text);

        // The version name is read from the base context and shown as-is.
        String sezson = AppVersions.getVersionName(getBaseContext());
        season_text.setText(sezson);

        language_show = (TextView) findViewById(R.id.language_show);
        // Only the language code is compared, except that Chinese with region TW maps to the tw
        // entry. Any unlisted code falls back to showing English.
        String country = getResources().getConfiguration().locale.getLanguage();
        // Only zh with region TW, in any letter case, becomes "tw"; zh with other regions keeps
        // the simplified Chinese label.
        if ("zh".equals(country) && "TW".equalsIgnoreCase(getResources().getConfiguration().locale.getCountry())) {
            country = "tw";
        }
        String country_show;
        // A Java switch on a String compares with equals, so the codes must match exactly and in
        // lower case.
        switch (country)
        {
            case "zh":
                country_show = "简体中文";
                break;
            case "tw":
                country_show = "繁體中文";
                break;

            case "en":
                country_show = "English";
                break;
            case "de":
                country_show = "Deutsch";
                break;
            case "es":
                country_show = "español";
                break;
            case "ja":
                country_show = "日本の";
                break;
            case "ko":
                country_show = "한국어";
                break;
            case "ru":
                country_show = "русский";
                break;
            case "fa":
                country_show = "فارسی";
                break;

            case "tr":
                country_show = "Türk";
                break;
            case "pl":
                country_show = "polski";
                break;
            // Any language not listed, for example fr, shows English.
            default:
                country_show = "English";
                break;
        }

        language_show.setText(country_show);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be paired with the onPause call below so that each visit to this screen is reported
        // with a start and an end.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
