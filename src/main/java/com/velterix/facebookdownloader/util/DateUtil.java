/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, default locale and time zone.
 */
package com.velterix.facebookdownloader.util;

import java.text.SimpleDateFormat;

public class DateUtil {
    public static String formatDate(long timestamp, String format) {
        return new SimpleDateFormat(format).format(timestamp);
    }
}
