/*
 * Date helpers for the "yyyy-MM-dd HH:mm:ss" format. GetCurrentDate writes the device's local time
 * in that format. ToJalaliStr parses such a string and rewrites its date in the Jalali calendar as
 * "yyyy/MM/dd HH:mm". A string that does not parse comes back unchanged, and null gives null.
 */
package com.syvivia.common.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String GetCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static String ToJalaliStr(String date) {
        if (date == null) return null;
        // UTC on both sides: the fields are only re-read, so no DST shift can move them
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(utc);
        Calendar c = Calendar.getInstance(utc);
        try {
            c.setTime(format.parse(date));
        } catch (ParseException e) {
            return date;
        }
        // Calendar counts months from 0, hence the +1.
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);

        // standard Gregorian -> Jalali arithmetic
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // The year used for leap-day counting moves forward after February, so a leap day counts
        // only once the date is past it.
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        // 12053 days make a 33-year cycle and 1461 days a 4-year one. E.g. 2024-03-20 gives days
        // 1094997, so jy is 1375 with 10227 left, then 1399 with 1461 left, then 1403 with 0,
        // which is 1403/01/01.
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The first year of a 4-year block has 366 days, so past day 365 one day is removed before
        // splitting into 365-day years.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        // The first six months have 31 days each (6 × 31 = 186), and the rest have 30.
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        // Hour and minute come from the parsed time, and seconds are dropped.
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", jy, jm, jd,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
