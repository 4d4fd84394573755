/*
 * Static date helpers over SimpleDateFormat and Calendar, all using the device's default locale
 * and time zone.
 */
package com.brameza.synjonessportsbracelet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getNowTimeString(String pattern) {
        return date2String(new Date(), pattern);
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    public static String date2String(Date date, String pattern) {
        // A new formatter is made per call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Milliseconds at the start of a "yyyy-MM-dd" day, or null if the text is no such date. */
    public static Long date2Long(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** Day of the week, 1 for Monday to 7 for Sunday. */
    public static int getWeekIndex(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar counts Sunday as 1 through Saturday as 7. Sunday gives (1 + 5) % 7 + 1 = 7, and
        // Monday gives (2 + 5) % 7 + 1 = 1.
        return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }
}
