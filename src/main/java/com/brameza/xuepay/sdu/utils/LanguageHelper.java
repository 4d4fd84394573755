/*
 * Stores the app language in prefs and applies it to the app's resources. setLanguage saves first,
 * then calls apply, which reads the value back. Any value other than "zh" is treated as English.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.brameza.xuepay.sdu.application.XuePayApplication;

import java.util.Locale;

/**
 * The app's language, "zh" or "en", kept in prefs under "language".
 */
public class LanguageHelper {

    private static final LanguageHelper instance = new LanguageHelper();

    public static LanguageHelper getInstance() {
        return instance;
    }

    public String getLanguage() {
        String language = PrefUtils.getString("language");
        // When nothing is stored yet, the language defaults to "zh".
        return language == null ? "zh" : language;
    }

    public boolean isChinese() {
        // "en", an empty string or any other value gives false.
        return "zh".equals(getLanguage());
    }

    public void setLanguage(String language) {
        PrefUtils.putString("language", language);
        // apply reads the value back through getLanguage, so it must run after the save.
        apply();
    }

    /** Puts the kept language on the app's resources. */
    public void apply() {
        Resources resources = XuePayApplication.getInstance().getResources();
        Configuration configuration = resources.getConfiguration();
        // Only two locales are possible: Simplified Chinese for "zh", English for everything else.
        configuration.setLocale(isChinese() ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        // Updates the app-wide resources, so strings loaded after this use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
