package com.dralaza.ourschoolbus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them ("dd/MM/yyyy", local time) and as the server sends them
 * ("yyyy-MM-dd").
 */
public class DateUtils {

    private static final String LOCAL_FORMAT = "dd/MM/yyyy";
    private static final String SERVER_FORMAT = "yyyy-MM-dd";

    /**
     * Midnight of the given local date in milliseconds, or 0 if it does not parse.
     */
    public static long getTimestampFromDate(String localDate) {
        try {
            return formatOf(LOCAL_FORMAT).parse(localDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Today at midnight, on the same scale as getTimestampFromDate.
     */
    public static long getCurrentDateInMillis() {
        return getTimestampFromDate(getCurrentDate());
    }

    public static String getCurrentDate() {
        return formatOf(LOCAL_FORMAT).format(new Date());
    }

    /**
     * Null if the server date does not parse.
     */
    public static String convertDateToLocalFormat(String serverDate) {
        return convert(serverDate, SERVER_FORMAT, LOCAL_FORMAT);
    }

    /**
     * Null if the local date does not parse.
     */
    public static String convertDateToServerFormat(String localDate) {
        return convert(localDate, LOCAL_FORMAT, SERVER_FORMAT);
    }

    private static String convert(String date, String fromFormat, String toFormat) {
        try {
            Date parsed = formatOf(fromFormat).parse(date);
            return formatOf(toFormat).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The server's dates always use Latin digits; the shown ones follow the phone's locale.
     */
    private static SimpleDateFormat formatOf(String pattern) {
        return new SimpleDateFormat(pattern, SERVER_FORMAT.equals(pattern) ? Locale.US : Locale.getDefault());
    }
}
