/*
 * Converts a "yyyy-MM-dd" date string, read as a UTC date, into the same pattern in the device's
 * default time zone. It uses two shared formatters built once in the static block. utcToLocalDate
 * returns its input unchanged when the input is blank or cannot be parsed, and logs the parse
 * failure instead of throwing.
 */
package com.milavia.components.utils;

import android.text.TextUtils;

import com.milavia.components.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static SimpleDateFormat utcDateFormat;
    private static SimpleDateFormat localDateFormat;

    static {
        localDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        localDateFormat.setTimeZone(TimeZone.getDefault());
        utcDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 时间转换
     *
     * @param utcDateStr UTC的时间字符串
     * @return 本地区的时间字符串
     */
    public static String utcToLocalDate(String utcDateStr) {
        String localDateStr = utcDateStr;
        // trim() is called on the argument itself, so utcDateStr must not be null; an
        // all-whitespace string comes back exactly as given.
        if (TextUtils.isEmpty(utcDateStr.trim())) {
            return localDateStr;
        }
        try {
            // With a date-only pattern the parsed instant is midnight UTC, so zones west of UTC
            // format it as the previous day; for example, "2020-05-10" becomes "2020-05-09" at
            // UTC-5.
            Date date = utcDateFormat.parse(utcDateStr);
            localDateStr = localDateFormat.format(date);
        } catch (ParseException e) {
            Logger.info("time parse exception");
            e.printStackTrace();
        }
        return localDateStr;
    }
}
