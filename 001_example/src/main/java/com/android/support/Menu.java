/*
 * Gives the default locale's language code, read anew on every call.
 */
package com.android.support;

import java.util.Locale;

public class Menu {
    /**
     * The device's language code, such as "zh" on a Chinese device or "en" on an English one.
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
