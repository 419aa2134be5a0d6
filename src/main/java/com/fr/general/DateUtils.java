/*
 * Formats dates as text, either through shared fixed formats or with a pattern chosen per call.
 */
package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats. The schedule module writes its result folders with {@link #DATEFORMAT2} (day) and
 * {@link #TIMEFORMAT2} (time) and reads them back with the literal patterns "yyyy-MM-dd" and "HHmm".
 */
public class DateUtils {

    public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd");

    public static final DateFormat TIMEFORMAT2 = new SimpleDateFormat("HHmm");

    /**
     * A new SimpleDateFormat is built on each call, so any pattern can be passed and no format
     * object is shared between calls.
     */
    public static String getDate2Str(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Date and time to the second: yyyy-MM-dd HH:mm:ss.
     */
    public static String getDate2LStr(Date date) {
        return getDate2Str("yyyy-MM-dd HH:mm:ss", date);
    }

    /**
     * Date and time to the millisecond with no separators (fit for file names): yyyyMMddHHmmssSSS.
     */
    public static String getDate2AllIncludeSSS(Date date) {
        // The result is always 17 digits: 4 for the year, 2 each for month, day, hour, minute and
        // second, and 3 for the milliseconds.
        return getDate2Str("yyyyMMddHHmmssSSS", date);
    }
}
