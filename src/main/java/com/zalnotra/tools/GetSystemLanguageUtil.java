/*
 * Builds a language tag from the configuration's first locale, joining language and country with
 * an underscore; a locale without a country gives "en_".
 */
package com.zalnotra.tools;

import android.content.Context;

import java.util.Locale;

public class GetSystemLanguageUtil {
    /** The system language, e.g. "en_US". */
    public static String getSystemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
