/*
 * Parses, reformats and compares date strings whose patterns come from app resources rather than
 * from callers. Most entry points first run detectDateFormat, which picks the first pattern in the
 * date_input_formats array that parses the string, then parse in either the device zone or the
 * zone named by the timeZoneDefault string. getDateStatus builds on getDaysBetween and
 * getHoursBetween to sort a date into a DateStatus bucket, and getDaysBetween in turn relies on
 * countCalendarDays and startOfDay. Failures are caught inside each method and turned into a
 * fallback value (the input string, null, false or BLANCK), with stack traces printed only in
 * non-release builds.
 */
package com.galberia.auth;

import com.galberia.R;

import android.content.Context;
import android.util.Log;

import com.galberia.app.GalberiaApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {
    private Context context = null;
    /**
     * Candidate input patterns, read once at construction; their order decides which pattern wins
     * in detectDateFormat.
     */
    private final String dateInputFormats[];

    public DateHelper(Context context) {
        super();
        this.context = context;
        // The context must already give access to resources here, since the pattern array is
        // loaded once and never reloaded.
        this.dateInputFormats = context.getResources().getStringArray(
                R.array.date_input_formats);
    }

    /**
     * Detects the date format from given string
     *
     * @param d a date in a string format (example 19931225)
     * @return The date format pattern that detected (example yyyyMMdd) -> null
     *         if not detected
     */
    public String detectDateFormat(final String d) {
        String format = null;
        if (d != null) {
            String[] formats = dateInputFormats;
            int count = formats.length;

            // Patterns are tried in array order and the first that parses wins, so a broad pattern
            // placed early can shadow a stricter one: SimpleDateFormat is lenient by default and
            // parse stops after the longest prefix it can read, ignoring trailing text.
            for (int index = 0; index < count; ++index) {
                String fmt = formats[index];
                SimpleDateFormat sdf = new SimpleDateFormat(fmt);
                try {
                    // Success is signalled only by the absence of an exception; the parsed value
                    // itself is discarded.
                    sdf.parse(d);
                    Log.e("Format", fmt);
                    format = fmt;
                    break;
                } catch (Exception e) {
                    // Do notting as this may be the wrong format
                }
            }
        }
        // Null when d is null, when the array is empty, or when no pattern parses it.
        return format;
    }

    /**
     * reformats a given date string from given pattern to desired pattern
     *
     * @param d         date as String
     * @param outFormat the expected pattern of the output date
     */
    public String reformatDate(Context context, String d, String outFormat) {
        // get the date Inpot format
        String inFormat = detectDateFormat(d);

        // create java SimpleDateFormat objects for parsing and parasing
        // respectively
        SimpleDateFormat sdfF = new SimpleDateFormat(outFormat);
        try {
            // When no input pattern was detected inFormat is null, this constructor throws, and
            // the catch returns d unchanged.
            SimpleDateFormat sdfP = new SimpleDateFormat(inFormat);
            sdfF.setTimeZone(TimeZone.getDefault());
            // The parsing formatter keeps the device zone as well, so only the pattern changes and
            // the instant is not shifted.
            return sdfF.format(sdfP.parse(d));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            // Any failure returns the original string exactly as given.
            return d;
        }
    }

    /**
     * parses a date given as a string and returns a date object
     *
     * @param d a date as a String and an Appliation context in order to obtain
     *          the time zone and default pattern (String Resource)
     * @return Date object -> null if not parsed successfully
     */
    public Date parseDate(Context context, String d) {

        // get the Input Date format
        String fmt = detectDateFormat(d);
        Date od = null;

        // create new SimpleDateFormat and set the TimeZone as given in the
        // StringResources for the Current App
        TimeZone tz = TimeZone.getTimeZone(context.getResources().getString(
                R.string.timeZoneDefault));
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(fmt);
            sdf.setTimeZone(tz);
            od = sdf.parse(d);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            Log.e("Error", e.toString());
        }

        // Null when the format could not be detected or the parse failed.
        return od;
    }

    public long getDaysBetween(Date d1, Date d2) {

        // These four log calls only print a component breakdown; they do not affect the result.
        Log.i("",
                org.joda.time.Days.daysBetween(new org.joda.time.DateTime(d1), new org.joda.time.DateTime(d2)).getDays()
                        + " days, ");
        Log.i("",
                org.joda.time.Hours.hoursBetween(new org.joda.time.DateTime(d1), new org.joda.time.DateTime(d2)).getHours()
                        % 24 + " hours, ");
        Log.i("",
                org.joda.time.Minutes.minutesBetween(new org.joda.time.DateTime(d1), new org.joda.time.DateTime(d2)).getMinutes()
                        % 60 + " minutes, ");
        Log.i("",
                org.joda.time.Seconds.secondsBetween(new org.joda.time.DateTime(d1), new org.joda.time.DateTime(d2)).getSeconds()
                        % 60 + " seconds.");
        // Whole days between the instants, truncated toward zero, so a gap of 23 hours gives 0 and
        // 49 hours gives 2.
        long days = org.joda.time.Days.daysBetween(new org.joda.time.DateTime(d1), new org.joda.time.DateTime(d2))
                .getDays();

        // A gap of exactly one calendar date overrides the count to 1: for d1 at 23:00 and d2 at
        // 01:00 the next day, Joda gives 0 but countCalendarDays gives 1, so the result is 1.
        if (countCalendarDays(d1, d2) == 1L) {

            days = 1L;

        } else if (days == 0L) {

            // Java's remainder keeps the sign of the dividend, so when d2 is earlier than d1 by
            // less than a day at least one of these is negative; for d2 thirty minutes before d1,
            // hour is 0 and min is -30, giving -1, while a gap under one second leaves 0.
            long hour = org.joda.time.Hours.hoursBetween(new org.joda.time.DateTime(d1),
                    new org.joda.time.DateTime(d2)).getHours()
                    % 24;
            long min = org.joda.time.Minutes.minutesBetween(new org.joda.time.DateTime(d1),
                    new org.joda.time.DateTime(d2)).getMinutes()
                    % 60;
            long sec = org.joda.time.Seconds.secondsBetween(new org.joda.time.DateTime(d1),
                    new org.joda.time.DateTime(d2)).getSeconds()
                    % 60;

            if (hour < 0 || min < 0 || sec < 0) { // if hours/mins/secs < 0
                // i.e difference of these time
                // units is negative then it
                // must have passed.
                days = -1L;
            }

        }

        return days;

    }

    public long getHoursBetween(Date d1, Date d2) {
        // Whole hours from d1 to d2, truncated, so 90 minutes gives 1; any earlier d2 gives -1.
        long diff = d2.getTime() - d1.getTime();
        if (diff < 0) {
            return -1;
        } else {
            return diff / 1000 / 60 / 60;
        }
    }

    public long countCalendarDays(Date startDate, Date endDate) {
        // Both ends are cut to midnight so only calendar dates count; if endDate is not after
        // startDate the loop never runs and the result is 0, never negative.
        Calendar start = startOfDay(startDate);
        Calendar end = startOfDay(endDate);
        long daysBetween = 0;
        // Stepping one day at a time through Calendar handles month and year rollover, at a cost
        // of one iteration per day of gap.
        while (start.before(end)) {
            start.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    protected Calendar startOfDay(Date creationDate) {
        // Uses the device's default zone, so the date an instant falls on depends on the device
        // setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(creationDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public enum DateStatus {
        /**
         * getDateStatus returns BLANCK for a null or unparseable date.
         */
        TODAY, TOMORROW, PASSED, WITHIN_WEEK, FAR, BLANCK, WITHIN_24HR
    }

    public String convertToLocalDate(Context context, String myDate, String mydateFormat) {
        // The enableBusinesTimezoneForOfferExpiry flag chooses between shifting by the current
        // card's business offset and converting from the timeZoneDefault zone to the device zone.
        if (context.getResources()
                .getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)) {
            String newDate = myDate;
            try {
                final SimpleDateFormat sdf = new SimpleDateFormat(
                        context.getString(R.string.dateFormat2));
                SimpleDateFormat format = new SimpleDateFormat(mydateFormat);
                try {
                    // dateFormat2 is used here with no zone set, so the text is read in the device
                    // zone before the offset is applied.
                    Date date = sdf.parse(myDate);
                    // business timezone offset is given as a sign followed by hours:minutes
                    String businessTimeZone =
                            GalberiaApplication.getAppliation().getCurrentCard().getBusinessTimezone();
                    String timeZoneSign = Character.toString(businessTimeZone.charAt(0));
                    // A value with no colon makes indexOf return -1, substring throws, and the
                    // catch returns the input unchanged.
                    String timeZoneHour =
                            businessTimeZone.substring(1, businessTimeZone.indexOf(':'));
                    String timeZoneMast =
                            businessTimeZone.substring(businessTimeZone.indexOf(':') + 1,
                                    businessTimeZone.length());
                    // The offset text is a sign then hours:minutes, so "+05:30" gives 5 ×
                    // 3,600,000 + 30 × 60,000 = 19,800,000 ms added; any first character other
                    // than + subtracts.
                    long offsetMillis = Integer.parseInt(timeZoneHour) * 60L * 60L * 1000L
                            + Integer.parseInt(timeZoneMast) * 60 * 1000;
                    if (timeZoneSign.equals("+")) {
                        date.setTime(date.getTime() + offsetMillis);
                    } else {
                        date.setTime(date.getTime() - offsetMillis);
                    }
                    newDate = format.format(date);
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                    // newDate is still myDate here, since it is assigned only after a successful
                    // format.
                    return newDate;
                }
                return newDate;
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                return newDate;
            }
        } else {
            try {
                String dateString = myDate;
                // Parses with dateFormat1 in the timeZoneDefault zone and formats in the device
                // zone, so the instant is kept and only the displayed wall time changes.
                TimeZone tzInAmerica = TimeZone.getTimeZone(
                        context.getString(R.string.timeZoneDefault));
                SimpleDateFormat sdf = new SimpleDateFormat(
                        context.getString(R.string.dateFormat1));
                sdf.setTimeZone(tzInAmerica);

                SimpleDateFormat sdfNew = new SimpleDateFormat(mydateFormat);
                sdfNew.setTimeZone(TimeZone.getDefault());
                try {
                    return sdfNew.format(sdf.parse(dateString));
                } catch (Exception e) {
                    // Retries with dateFormat2 in the same source zone; if that also fails the
                    // input is returned as given.
                    try {
                        final SimpleDateFormat sdf1 = new SimpleDateFormat(
                                context.getString(R.string.dateFormat2));
                        sdf1.setTimeZone(tzInAmerica);
                        return sdfNew.format(sdf1.parse(dateString));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return dateString;
                    }
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                return myDate;
            }
        }
    }

    /**
     * Same conversion as the non-business branch of convertToLocalDate, but resources are read
     * through the context given to the constructor.
     */
    public String convertToUserTimezone(String myDate, String mydateFormat) {
        try {
            String dateString = myDate;
            TimeZone tzInAmerica = TimeZone.getTimeZone(
                    context.getString(R.string.timeZoneDefault));
            SimpleDateFormat sdf = new SimpleDateFormat(
                    context.getString(R.string.dateFormat1));
            sdf.setTimeZone(tzInAmerica);

            SimpleDateFormat sdfNew = new SimpleDateFormat(mydateFormat);
            sdfNew.setTimeZone(TimeZone.getDefault());
            try {
                return sdfNew.format(sdf.parse(dateString));
            } catch (Exception e) {
                try {
                    final SimpleDateFormat sdf1 = new SimpleDateFormat(
                            context.getString(R.string.dateFormat2));
                    sdf1.setTimeZone(tzInAmerica);
                    return sdfNew.format(sdf1.parse(dateString));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return dateString;
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return myDate;
        }
    }

    public boolean isFutureDate(Context context, String myDate) {
        TimeZone tzInAmerica = TimeZone.getTimeZone(
                context.getString(R.string.timeZoneDefault));
        SimpleDateFormat sdf = new SimpleDateFormat(
                context.getString(R.string.dateFormat2));
        sdf.setTimeZone(tzInAmerica);
        try {
            Date date = sdf.parse(myDate);
            Date currentDate = new Date();
            // True only when the parsed instant is strictly after now; equal, earlier or
            // unparseable input gives false.
            if (date.after(currentDate)) {
                return true;
            } else if (date.before(currentDate)) {
                return false;
            } else if (date.equals(currentDate)) {
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public DateStatus getDateStatus(Context context, String date) {
        DateStatus status = DateStatus.BLANCK;
        if (date != null) {
            try {
                // A date no pattern matches leaves inputPattern null, the SimpleDateFormat
                // constructor throws, and the status stays BLANCK.
                final String inputPattern = detectDateFormat(date);
                SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);

                sdf.setTimeZone(
                        TimeZone.getTimeZone(context.getString(R.string.timeZoneDefault)));
                Date d = sdf.parse(date);
                Date today = new Date();
                // Both helpers measure from now to d, so positive values mean d lies ahead.
                long days = getDaysBetween(today, d);
                long hrs = getHoursBetween(today, d);
                // The order of these tests matters: a date 20 hours ahead on the next calendar day
                // gets days 1, skips TODAY and PASSED, and lands in WITHIN_24HR because hrs is 20;
                // three days ahead gives WITHIN_WEEK, ten days gives FAR, and 30 minutes ago gives
                // PASSED.
                if (days == 0) {
                    status = DateStatus.TODAY;
                } else if (days < 0) {
                    status = DateStatus.PASSED;
                } else if ((days - 6) <= 0 && hrs < 24) {
                    status = DateStatus.WITHIN_24HR;
                } else if ((days - 6) <= 0) {
                    status = DateStatus.WITHIN_WEEK;
                } else {
                    status = DateStatus.FAR;
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

}
