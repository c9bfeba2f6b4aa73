/*
 * Converts date-time strings and epoch values between UTC, the zone id from
 * Utility.getTimeZoneId() and the device default zone, and turns hours, minutes and durations into
 * display text. Each method builds its own SimpleDateFormat, so no formatter is shared between
 * threads. UTC_DATE_FORMAT carries no zone suffix, which is why the parsing side sets UTC
 * explicitly. Several helpers work in epoch seconds, whatever their names say, so check units
 * before combining results. Failures are swallowed and reported as "", null or -1 depending on the
 * method.
 */
package com.dranetro.ryder.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {


    private static final String UTC_TIMEZONE_ID = "UTC";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd" + " HH:mm";
    public static final String UTC_DATE_FORMAT = "yyyy-MM-dd" + "'T'HH:mm:ss";
    public static final String DISPLAY_FORMAT = "hh:mm a" + " , dd MMM yyyy";
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd" + " HH:mm";
    public static final String DEFAULT_TIME_FORMAT = "HH:mm";
    private static final String TAG = "RYA:DateUtil";

    public DateUtil() {
    }

    /**
     * Parses dateTime as UTC in UTC_DATE_FORMAT and reformats it in the local zone with the
     * caller's pattern; with a zone of +05:30, time part T14:30:00 and pattern HH:mm, the result
     * is "20:00". Null, empty or unparseable input gives "".
     */
    public static String convertFromUTC(String dateTime, String dateFormatter) {
        String response = "";
        if (dateTime != null && !dateTime.isEmpty()) {
            SimpleDateFormat incomingFormatter = new SimpleDateFormat(UTC_DATE_FORMAT);
            incomingFormatter.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));

            SimpleDateFormat localTimezoneFormatter = new SimpleDateFormat(dateFormatter);
            localTimezoneFormatter.setTimeZone(TimeZone.getTimeZone(Utility.getTimeZoneId()));
            try {
                Date defaultFormattedDate = incomingFormatter.parse(dateTime);
                response = localTimezoneFormatter.format(defaultFormattedDate);
            } catch (Exception e) {
            }
        }
        return response;
    }

    /**
     * Parses a UTC_DATE_FORMAT string as UTC and returns the instant, or null when the string is
     * empty or does not parse.
     */
    public static Date dateFromUTC(String dateTime) {
        Date df = null;

        if (!TextUtils.isEmpty(dateTime)) {
            SimpleDateFormat incomingFormatter = new SimpleDateFormat(UTC_DATE_FORMAT);
            incomingFormatter.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));

            SimpleDateFormat localTimezoneFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);
            localTimezoneFormatter.setTimeZone(TimeZone.getTimeZone(Utility.getTimeZoneId()));
            try {
                df = incomingFormatter.parse(dateTime);
            } catch (Exception e) {
            }
        }

        return df;
    }

    /**
     * Reverse of convertFromUTC: parses dateTime in the local zone with the caller's pattern and
     * writes it as UTC, so local 20:00 at +05:30 becomes T14:30:00. Returns "" for null, empty or
     * unparseable input.
     */
    @SuppressLint("SimpleDateFormat")
    public static String convertToUTC(String dateTime, String dateFormat) {
        String response = "";
        if (dateTime != null && !dateTime.isEmpty()) {
            SimpleDateFormat incomingFormatter = new SimpleDateFormat(dateFormat);
            incomingFormatter.setTimeZone(TimeZone.getTimeZone(Utility.getTimeZoneId()));

            SimpleDateFormat outputFormat = new SimpleDateFormat(UTC_DATE_FORMAT);
            outputFormat.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));

            try {
                Date defaultFormattedDate = incomingFormatter.parse(dateTime);
                response = outputFormat.format(defaultFormattedDate);
            } catch (Exception e) {
                Log.d(TAG, "Error in convertToUTC:"+ e.getMessage().toString());
            }

            Log.d(TAG, "convertToUTC : " + response);

        }
        return response;
    }

    /**
     * Parses in the given zone id; an unrecognised id makes TimeZone.getTimeZone fall back to GMT
     * rather than fail. Returns null on empty or unparseable input.
     */
    public static Date convertToDate(String dateTime, String dateFormatter, String timeZone) {
        Date date = null;

        if (dateTime != null && !dateTime.isEmpty()) {
            SimpleDateFormat incomingFormatter = new SimpleDateFormat(dateFormatter);
            incomingFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            try {
                date = incomingFormatter.parse(dateTime);
            } catch (Exception e) {
            }
        }
        return date;
    }

    public static Date convertToDate(long dateTime) {
        Date response = new Date(dateTime);
        return response;
    }

    /**
     * Formats epoch milliseconds in the local zone with the caller's pattern; unlike the string
     * converters, it returns null rather than "" if formatting fails.
     */
    public static String convertToLocalTimeZone(long dateTime, String dateFormatter) {
        String response = null;

        SimpleDateFormat utcFormat = new SimpleDateFormat(UTC_DATE_FORMAT);
        utcFormat.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));

        SimpleDateFormat localTimezoneFormatter = new SimpleDateFormat(dateFormatter);
        localTimezoneFormatter.setTimeZone(TimeZone.getTimeZone(Utility.getTimeZoneId()));

        try {
            Date utcFormattedDate = convertToDate(dateTime);
            response = localTimezoneFormatter.format(utcFormattedDate);
        } catch (Exception e) {
        }
        Log.d(TAG, "convertToLocalTimeZone : " + response);

        return response;
    }

    public static long convertToLocalTimezoneTimeInMillis(long dateTime) {
        long output;

        Date date = new Date(dateTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(Utility.getTimeZoneId()));
        calendar.setTime(date);

        output = calendar.getTimeInMillis();
        return output;
    }

    public static long convertToUTCTimezoneTimeInMillis(long dateTime) {
        long output;

        Date date = new Date(dateTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));
        calendar.setTime(date);

        output = calendar.getTimeInMillis();
        return output;
    }

    /**
     * Converts 24-hour input to 12-hour text, with minutes zero-padded and hours not: (0,5) gives
     * "12:05 AM", (12,0) gives "12:00 PM", (15,7) gives "3:07 PM" and (9,30) gives "9:30 AM".
     */
    public static String get12HrFormatTime(int hours, int minutes) {
        String timeSet, timeString;
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String min;
        if (minutes < 10)
            min = "0" + minutes;
        else
            min = String.valueOf(minutes);

        // Append in a StringBuilder
        timeString = new StringBuilder().append(hours).append(':')
                .append(min).append(" ").append(timeSet).toString();
        return timeString;
    }

    /**
     * Current time in the device's default zone, e.g. "03:07 PM"; the hour is zero-padded here,
     * unlike in get12HrFormatTime.
     */
    public static String getDeviceTime() {
        String dateFormat = "hh:mm aaa";
        String date = (String) DateFormat.format(dateFormat, Calendar.getInstance().getTime());
        return date;

    }

    /**
     * Returns epoch seconds, not milliseconds: the millisecond count divided by 1000.
     */
    public static long getTimeMilliseconds() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * Gives the same value as getTimeMilliseconds, since a Calendar's epoch time does not depend
     * on its zone.
     */
    public static long getUTCCurrentTimeSeconds() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;

    }

    /**
     * Builds today's date in the local zone, appends the given hour and minute, and parses the
     * result in that zone, so (9,5) yields the epoch milliseconds of 09:05 local time today;
     * unpadded minutes still parse. Returns -1 if parsing fails.
     */
    public static long getUTCMilliSecondsFromLocalTime(int hours, int minutes) {
        long response = -1;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone(Utility.getTimeZoneId()));
            Date date = new Date();
            String dateTime = dateFormat.format(date);
            Log.d(TAG, " dateTime "+dateTime);
            dateTime = dateTime + " " + hours + ":" + minutes;
            SimpleDateFormat inputDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            inputDateTimeFormat.setTimeZone(TimeZone.getTimeZone(Utility.getTimeZoneId()));
            response = inputDateTimeFormat.parse(dateTime).getTime();
        } catch (Exception e) {
            Log.d(TAG, "Error in convert date format:"+ e.getMessage().toString());
        }


        return response;
    }

    /**
     * time must be in epoch seconds, as from getCurrentMilliseconds; the result is true when time
     * lies in the future or at most 61 seconds back, e.g. now 1000 with time 950 gives true and
     * time 900 gives false.
     */
    public static boolean isTimeMoreThanCurrentTime(long time) {
        return getCurrentMilliseconds() - time <= 61;  // allows about one minute of tolerance
    }

    public static long getCurrentMilliseconds() {
        return new Date().getTime() / 1000;
    }

    /**
     * Zero or negative input gives ""; otherwise the time is formatted in the device's default
     * zone and lower-cased, e.g. "3:07 pm".
     */
    public static String getTimeFormatStringFromMilliSecs(long timeMilliSeconds) {
        String formatTimeStr = "";
        if (timeMilliSeconds <= 0) {
            formatTimeStr = "";
        } else {

            String DATE_FORMAT_NOW = "h:mm a";
            Date date = new Date(timeMilliSeconds);
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            formatTimeStr = sdf.format(date).toLowerCase();
        }

        return formatTimeStr;
    }

    /**
     * Rounds up to whole seconds, so 1500 ms counts as 2 seconds.
     */
    public static String getTimeDurationStringFromMilliSeconds(long timeMilliSeconds) {
        return getTimeDurationString((int) Math.ceil((double) (timeMilliSeconds) / 1000));
    }


    public static String getTimeDurationStringFromSeconds(int timeInSeconds) {
        return getTimeDurationString(timeInSeconds);
    }

    /**
     * Rounds up to whole minutes, then splits them into hours and remaining minutes using the
     * hr/hrs and min/mins strings. 3700 s is 62 minutes, giving the hour text plus " " plus the
     * two-minute text; 3600 s gives the hour text alone; 30 s rounds to one minute and starts with
     * a space. Zero or less gives "--".
     */
    private static String getTimeDurationString(int timeInSecond) {
        String retStr = "";
        Context context = (BaseApplication.getInstance()).getApplicationContext();
        Log.d(TAG, " time "+timeInSecond);

        if (timeInSecond <= 0) {
            retStr = "--";
        } else {
            int minutes;
            // hours
            minutes = (int) Math.ceil((double) (timeInSecond) / 60);
            int hrs = minutes / 60;
            if (hrs == 1)
                retStr = context.getString(R.string.hr, "" + hrs);
            else if (hrs > 1)
                retStr = context.getString(R.string.hrs, "" + hrs);


            // minutes
            minutes = (int) Math.ceil((double) (minutes % 60));
            if (minutes == 1)
                retStr += " " + context.getString(R.string.min, "" + minutes);
            else if (minutes > 1)
                retStr += " " + context.getString(R.string.mins, "" + minutes);

            Log.d(TAG, " getTimeDurationString retStr "+retStr);

        }
        return retStr;

    }


    /**
     * startTime is epoch milliseconds; the gap to now is taken in minutes, and true means it
     * exceeds minutes plus one. With minutes 10, a start 12 minutes ahead gives true and one 11
     * minutes ahead gives false.
     */
    public static boolean isMoreThanSystemTime(int minutes, long startTime) {
        boolean retValue;
        long milliSeconds = startTime;
        Date date = new Date();
        Log.d("MASST", "======= minutes " + minutes);
        Log.d("MASST", "======= startTime " + startTime);
        Log.d("MASST", "======= minutes " + date.getTime());
        double diff = ((milliSeconds - date.getTime()) / 1000.0 / 60) * 1.0;
        Log.d("MASST", "======= diff " + diff);
        retValue = (diff - 1) > minutes;
        return retValue;

    }

    /**
     * The product is computed in int before widening to long, so inputs above 35791 minutes wrap
     * around.
     */
    public static long minuteToMiliSecs(int beforeMinutes) {
        return beforeMinutes * 60 * 1000;  //60s * 1000ms
    }

    /**
     * Parses in the device's default zone, since no zone is set on sdf, and formats in the zone
     * with id "IST". The K pattern gives hours 0 to 11, so half past noon prints as "0:30 PM".
     * Returns null on a parse error.
     */
    public static String convertToTime(String date) {
        String formattedTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat output = new SimpleDateFormat("K:mm a");
            Date d = sdf.parse(date);
            output.setTimeZone(TimeZone.getTimeZone("IST"));
            formattedTime = output.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedTime;
    }
}
