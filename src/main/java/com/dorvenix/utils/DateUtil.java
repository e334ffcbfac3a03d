/*
 * Reads the current time as milliseconds, as a whole-second string for requests, or as local text
 * for logs.
 */
package com.dorvenix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>描述：时间工具</p>
 */
public class DateUtil {

    /**
     * 当前时间，毫秒
     */
    public static long getTimeMillisInt() {
        return System.currentTimeMillis();
    }

    /**
     * 请求时间戳，秒
     */
    public static String getTimeMillis() {
        // Integer division drops the milliseconds, so 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 当前时间文字，用于日志
     */
    public static String getDataForm() {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }
}
