/*
 * Maps the fixed Vietnamese category labels to English names when the default locale's language is
 * not Vietnamese.
 */
package com.cyravan.csn.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MultiLanguagesUtils {
    public static Map<String, String> DEFAULT;
    static {
        DEFAULT = new HashMap<String, String>();
        DEFAULT.put("Nhạc Việt Nam", "Vietnam");
        DEFAULT.put("Nhạc US-UK", "US-UK");
        DEFAULT.put("Nhạc Hoa", "China");
        DEFAULT.put("Nhạc Hàn", "Korea");
        DEFAULT.put("Nhạc nước khác", "Other country");
        DEFAULT.put("Beat, Playback", "Beat, Playback");
    }
    
    public static String translate(String original) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        boolean isVI = language.equalsIgnoreCase("vi");
        String result;
        // With language "en", "Nhạc Hoa" becomes "China"; with "vi", or for a label not in
        // DEFAULT, the input is returned unchanged.
        if (isVI || !DEFAULT.containsKey(original)) {
            result = original;
        } else {
            result = DEFAULT.get(original);
        }
        return result;
    }
}
