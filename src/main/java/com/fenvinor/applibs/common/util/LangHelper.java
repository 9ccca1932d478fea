package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: a code chosen on the language screen ("zh" simplified Chinese, "tw"
 * traditional Chinese, otherwise an ISO language such as "en" or "de"), kept in the preferences
 * "lock" under "country", and applied to the resources' locale. Without a choice the phone's
 * language applies.
 */
public class LangHelper {
    private static final String PREFS = "lock";
    private static final String KEY = "country";

    /** The chosen code, or the phone's language as such a code. */
    public static String getLanguage(Context context) {
        String code = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        if (code != null && code.length() > 0) {
            return code;
        }
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "tw" : "zh";
        }
        return locale.getLanguage();
    }

    /** Keeps the code and applies it at once. */
    public static void setLanguage(Context context, String code) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, code).apply();
        initLanguage(context);
    }

    /** Applies the chosen language to the context and the application's resources. */
    public static void initLanguage(Context context) {
        switchLanguage(context, toLocale(getLanguage(context)));
    }

    public static void switchLanguage(Context context, Locale locale) {
        apply(context.getResources(), locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            apply(context.getApplicationContext().getResources(), locale);
        }
    }

    /** The name of the app's language in that language, e.g. "简体中文", "繁體中文", "English". */
    public static String getCurrentAppLanguage(Context context) {
        String code = getLanguage(context);
        if ("zh".equals(code)) {
            return "简体中文";
        } else if ("tw".equals(code)) {
            return "繁體中文";
        }
        Locale locale = toLocale(code);
        String name = locale.getDisplayLanguage(locale);
        return name.length() > 0 ? name.substring(0, 1).toUpperCase(locale) + name.substring(1) : code;
    }

    private static Locale toLocale(String code) {
        if ("zh".equals(code)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("tw".equals(code)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return new Locale(code);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
