/*
 * Date helpers built on commons-lang3 DateUtils, plus a parser that tries several patterns. Month
 * bounds come from truncating to the month, then stepping forward a month and back a day.
 */
package kd.imc.bdm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd", "yyyy-MM", "yyyyMM"};

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat is built per call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 截取到天（时分秒毫秒清零）
     */
    public static Date trunc(Date date) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date addMonth(Date date, int months) {
        return org.apache.commons.lang3.time.DateUtils.addMonths(date, months);
    }

    public static Date addHour(Date date, int hours) {
        return org.apache.commons.lang3.time.DateUtils.addHours(date, hours);
    }

    /**
     * 解析日期文本：yyyy-MM-dd HH:mm:ss、yyyy-MM-dd、yyyyMMdd、yyyy-MM、yyyyMM
     */
    public static Date handleDate(String date) {
        try {
            // Patterns are tried in order with strict parsing, so an impossible day such as the
            // 30th of February fails instead of rolling over. Surrounding spaces are trimmed
            // first, and a null input throws NullPointerException.
            return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(date.trim(), PATTERNS);
        } catch (ParseException e) {
            // Wraps the parse failure in an unchecked exception whose message is the raw input.
            throw new IllegalArgumentException(date, e);
        }
    }

    /**
     * 当月第一天（零点）
     */
    public static Date getFirstDateOfMonth(Date date) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.MONTH);
    }

    /**
     * 当月最后一天（零点）
     */
    public static Date getLastDateOfMonth(Date date) {
        // The first of the month plus one month gives the next month's first day. One day back
        // from that is the last day, which handles month lengths and leap years.
        return org.apache.commons.lang3.time.DateUtils.addDays(addMonth(getFirstDateOfMonth(date), 1), -1);
    }
}
