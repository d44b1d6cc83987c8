/*
 * Reads the device's primary locale and reduces it to a language code, returning tw for
 * Traditional Chinese, and tests that code for English or Chinese.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtils {
    /**
     * From API 24 the first entry of the locale list is used; earlier versions have a single
     * Configuration.locale. For zh-Hant-TW the language is zh and the tag contains Hant, so tw is
     * returned, while zh-TW without a script subtag returns zh.
     */
    public static String getSystemLanguage(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        String languageTag = locale.toLanguageTag();
        LogUtil.d("系统语言：" + language + " tag：" + languageTag);
        if (language.equals("zh") && languageTag.contains("Hant")) {
            //繁体
            return "tw";
        } else {
            return language;
        }
    }

    //是否是英文
    public static boolean isEnglish(Context context) {
        String language = getSystemLanguage(context);
        if (!TextUtils.isEmpty(language) && language.contains("en")) {
            return true;
        }
        return false;
    }

    //是否是中文
    public static boolean isChinese(Context context) {
        // Traditional Chinese comes back as tw, which does not contain zh, so this returns false
        // for it.
        String language = getSystemLanguage(context);
        if (!TextUtils.isEmpty(language) && language.contains("zh")) {
            return true;
        }
        return false;
    }
}
