package com.melbevio.akhbar360.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    /**
     * The one format the server and the app exchange dates in, always UTC with Latin digits.
     */
    public static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Shows a publishing date relative to now, e.g. "5 minutes ago" in the app's language.
     */
    public static String getArticleDate(String pubDate) throws ParseException {
        Date date = utcFormat().parse(pubDate);
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String utcStringFromDate(Date date) {
        return utcFormat().format(date);
    }

    public static Date yesterday() {
        return new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
    }
}
