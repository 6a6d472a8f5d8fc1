/*
 * Maps a stored language index to a display name and to a Locale applied to the app's resources.
 * setLocale saves the index under "language" in Preferences, and getLanguageName reads it back
 * with "0" as default, so both share that stored value. Indexes 0 to 7 line up with languageNames;
 * any other index selects the device's default locale.
 */
package com.velterix.facebookdownloader.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velterix.facebookdownloader.R;

import java.util.Locale;

public class LocaleUtil {
    /**
     * Entry i names the locale that setLocale picks for case i, so the two must keep the same
     * order.
     */
    public static String[] languageNames = new String[]{
            "English",
            "繁體中文",
            "简体中文",
            "português",
            "ဗမာ",
            "Italiano",
            "Español",
            "العربية"};

    public static String getLanguageName(Context context) {
        int index = Integer.parseInt(Preferences.getInstance().getString("language", "0"));
        // setLocale(-1) stores "-1", which shows default_language here; another index outside 0 to
        // 7 throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
        // NumberFormatException.
        return index != -1 ? languageNames[index] : context.getResources().getString(R.string.default_language);
    }

    public static Locale setLocale(Context context, int index) {
        Locale locale;
        switch (index) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = Locale.TAIWAN;
                break;
            case 2:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                locale = new Locale("pt");
                break;
            case 4:
                locale = new Locale("my");
                break;
            case 5:
                locale = Locale.ITALY;
                break;
            case 6:
                locale = new Locale("es");
                break;
            case 7:
                locale = new Locale("ar");
                break;
            default:
                locale = Locale.getDefault();
        }
        try {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.locale = locale;
            // The index is saved before updateConfiguration runs, so it stays stored even if that
            // call throws.
            Preferences.getInstance().putString("language", String.valueOf(index));
            DisplayMetrics dm = res.getDisplayMetrics();
            context.getResources().updateConfiguration(config, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }
}
