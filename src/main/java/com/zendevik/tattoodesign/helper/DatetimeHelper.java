/*
 * Formats instants as UTC strings in the createdAt style so they can be compared with Parse dates.
 * Both public methods go through toParseString.
 */
package com.zendevik.tattoodesign.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the UTC ISO strings Parse uses for createdAt, e.g. "2020-01-31T17:00:00.000Z".
 */
public class DatetimeHelper {

    private String toParseString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone, the literal Z in the pattern would label local time as UTC. With
        // UTC set, local midnight at UTC+7 prints as 17:00:00.000Z of the previous day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Local midnight of today.
     */
    public String getStartDayStringParse() {
        // Midnight is taken in the device's default time zone and only then converted to UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return toParseString(calendar.getTime());
    }

    /**
     * The current time.
     */
    public String getTodayDateStringParse() {
        return toParseString(new Date());
    }
}
