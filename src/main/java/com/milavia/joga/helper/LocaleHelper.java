package com.milavia.joga.helper;

import java.util.Locale;

/**
 * The app's languages by the number PreferenceStore keeps, in the order of the language list
 * (res/values/arrays.xml "a"): 0 English, 1 French, 2 Arabic, 3 Hindi.
 */
public class LocaleHelper {
    private static final String[] LANGUAGES = {"en", "fr", "ar", "hi"};

    public static Locale toLocale(int language) {
        return new Locale(language >= 0 && language < LANGUAGES.length ? LANGUAGES[language] : LANGUAGES[0]);
    }
}
