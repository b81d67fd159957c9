/*
 * Converts date and time strings between text patterns and time zones for display: labels such as
 * "Today" or "Yesterday", weekday names, 12- or 24-hour times, and shifts between local time and
 * UTC or GMT. One lazily created instance is handed out by getInstance and cleared by destroy. It
 * holds no fields, and each method builds fresh SimpleDateFormat objects, which use the device's
 * default locale and zone unless one is set. Each method catches its own exceptions and logs them
 * through WSLog. Instead of throwing, it returns the input unchanged, an empty string or a fixed
 * default. Some methods chain others: getFormatedDate uses getDateForYesterday and getMonth_Year,
 * and getMonth_Year_Date_TimeFormat joins getMonth_Year and getTimeOfDate.
 */
package com.veldarix.mobile.util;

import com.veldarix.mobile.StreamsApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    static String TAG = "com.veldarix.mobile.util.DateUtils";
    /**
     * Created on the first getInstance call and set back to null by destroy, so the next
     * getInstance builds a new one.
     */
    static DateUtils dateUtils;

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        try {
            if (dateUtils == null) {
                dateUtils = new DateUtils();
            }
        } catch (Exception e) {
            WSLog.writeErrLog("DateUtils", "Exception in getInstance :: " + e);
        }
        return dateUtils;
    }

    /**
     * References already held keep working, since the class has no per-instance state.
     */
    public void destroy() {
        dateUtils = null;
    }

    /*
     * Takes a date in yyyy-MM-dd format. Returns "Today" if it is today,
     * "Yesterday" if it is yesterday, and otherwise a date like
     * "May 29, 2014".
     */
    public String getFormatedDate(String nwValue) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String currentDate = dateFormat.format(date);
            // Formatting the current time and parsing it back drops the time of day. This gives
            // midnight today, which compares equal to a parsed yyyy-MM-dd input. If the input
            // can't be parsed, the catch leaves nwValue as given.
            Date todaysDate = dateFormat.parse(currentDate);
            Date InputDate = dateFormat.parse(nwValue); // Input value
            if (todaysDate.compareTo(InputDate) == 0) {
                nwValue = "Today";
            } else {
                Date yesterDay = getDateForYesterday(todaysDate);
                if (yesterDay.compareTo(InputDate) == 0) {
                    nwValue = "Yesterday";
                } else {
                    nwValue = getMonth_Year(nwValue);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getFormatedDate : " + e);
        }
        return nwValue;
    }

    public String getUTCTime() {
        String utcDateTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDateTime = sdf.format(new Date());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getUTCTime :: " + e);
        }
        return utcDateTime;
    }

    public String getUTCTime(String localTime) {
        String utcDateTime = "";
        try {
            SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The text is read in the device's default zone and written as UTC; unparseable input
            // gives an empty string.
            outputSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDateTime = outputSDF.format(inputSDF.parse(localTime));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getUTCTime :: " + e);
        }
        return utcDateTime;
    }

    public String getLocalTime(String utcTime) {
        String localTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Parsed as UTC and formatted in the device's default zone; unparseable
            // input gives an empty string.
            Date date = sdf.parse(utcTime);
            sdf.setTimeZone(TimeZone.getDefault());
            localTime = sdf.format(date);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getLocalTime :: " + e);
        }
        return localTime;
    }

    public Date getDateForYesterday(Date todaysDate) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(todaysDate);
            // Calendar.add rolls the month and year over, so the day before the first of a month
            // is the last day of the previous month. On failure the input date is returned
            // unchanged.
            cal.add(Calendar.DATE, -1);
            todaysDate = cal.getTime();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getDateForYesterday - " + e);
        }
        return todaysDate;
    }

    public String getMonth_Year(String dt) {
        try {
            SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dt = new SimpleDateFormat("MMM dd, yyyy").format(aSimpleDateFormat.parse(dt));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getMonth_Year : " + e);
        }
        return dt;
    }

    public String getTimeOfDate(String dt) {
        String time = "";
        try {
            DateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdfAmPm = new SimpleDateFormat("hh:mm a");
            Calendar cal = Calendar.getInstance();
            // DateFormat.parse ignores trailing text but needs the time part, so a date-only input
            // gives an empty string. A clock time of 14:05:00 becomes "02:05 PM". Dots are
            // stripped so that an am/pm marker written with dots comes out as plain capitals.
            cal.setTime(aDateFormat.parse(dt));
            time = sdfAmPm.format(cal.getTime());
            time = time.replaceAll("\\.", "");
            time = time.toUpperCase();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getTodaysTime ParseException : " + e);
        }
        return time;
    }

    public boolean isDateChanged(String lastTiemStamp, String nwTimeStamp) {
        boolean status = true;
        try {
            // If either value is null or empty, the result is true. Only the yyyy-MM-dd prefix is
            // read, so two stamps from the same day with different times give false. A parse
            // failure also gives false.
            if (lastTiemStamp != null && !lastTiemStamp.isEmpty() && nwTimeStamp != null
                    && !nwTimeStamp.isEmpty()) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date lastTimeStampDate = dateFormat.parse(lastTiemStamp);
                Date nwTimeStampDate = dateFormat.parse(nwTimeStamp);
                if (lastTimeStampDate.compareTo(nwTimeStampDate) == 0) {
                    status = false;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in compareTwoDates : " + e);
            return false;
        }
        return status;
    }

    public String fmtDateTime(String time) {
        try {
            DateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = aDateFormat.parse(aDateFormat.format(new Date()));
            Date msgDate = aDateFormat.parse(time);
            // Today's messages need a full yyyy-MM-dd HH:mm:ss value for getTimeOfDate, or they
            // come back empty. Dates after today skip every branch and are returned unchanged.
            if (currentDate.compareTo(msgDate) == 0) {
                time = getTimeOfDate(time);
            } else if (currentDate.compareTo(msgDate) > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                cal.add(Calendar.DATE, -1);
                Date yesterDay = cal.getTime();
                if (yesterDay.compareTo(msgDate) == 0) {
                    time = "Yesterday";
                } else if (yesterDay.compareTo(msgDate) > 0) {
                    cal.setTime(yesterDay);
                    cal.add(Calendar.DATE, -7);
                    Date preedyAfterDay = cal.getTime();
                    // The cutoff is eight days before today. Counting today as day 0, a message on
                    // day -7 is after the cutoff and gets its weekday name. A message on day -8
                    // compares equal, not less, so it gets the month, day and year label.
                    if (preedyAfterDay.compareTo(msgDate) < 0) {
                        time = new SimpleDateFormat("EEEE").format(msgDate);
                    } else {
                        time = new SimpleDateFormat("MMM d yyyy").format(msgDate);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in fmtDateTime - " + e);
        }
        return time;
    }

    public String getFmtDateTimeForVoicemails(String dt) {
        try {
            /*
             * "dt" is a GMT time; it is shifted to the device's default time
             * zone.
             */
            SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date gmtDate = aSimpleDateFormat.parse(dt);
            String tzDefaultId = Calendar.getInstance().getTimeZone().getID();
            // The text is read in the device zone, and that zone's offset is then added to the
            // instant, so formatting in the same zone shifts the clock by the offset. In a zone
            // two hours ahead of UTC, 10:00:00 is shown as 12:00:00.
            Date localDate = new Date(gmtDate.getTime() + TimeZone.getTimeZone(tzDefaultId).getOffset(gmtDate.getTime()));
            SimpleDateFormat dtime = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
            dt = dtime.format(localDate);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getFmtDateTime---- " + e);
        }
        return dt;
    }

    public String getFmtDateTimeForFaxes(String dt) {
        try {
            SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date gmtDate = aSimpleDateFormat.parse(dt);
            String tzDefaultId = Calendar.getInstance().getTimeZone().getID();
            // The shift is the same as for voicemails, but the output uses a 12-hour clock with a
            // dot between hours and minutes, so a shifted 12:00 shows as "12.00 PM".
            Date localDate = new Date(gmtDate.getTime() + TimeZone.getTimeZone(tzDefaultId).getOffset(gmtDate.getTime()));
            SimpleDateFormat dtime = new SimpleDateFormat("EEE, d MMM yyyy hh.mm a");
            dt = dtime.format(localDate);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getFmtDateTime---- " + e);
        }
        return dt;
    }

    public String getCurrTime() {
        String time = "";
        try {
            DateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            time = sf.format(date);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getCurrTime");
        }
        return time;
    }

    public String getSBFormattedDateTime(String dt) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The input has a literal T between date and time, the same pattern the no-argument
            // getUTCTime produces. It is read as GMT and shown in the device zone on a 12-hour
            // clock.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(dt);
            dt = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a").format(date);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [getFormattedDateTime] : " + e);
        }
        return dt;
    }

    public String getVoiceMailsFormattedDateTime(String dt) {
        try {
            // Locale.US lets English day and month names parse whatever the device language. The
            // text is read in the device zone and written back as UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss",
                    Locale.US);
            Date date = sdf.parse(dt);

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            dt = sdf.format(date);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [getVoiceMailsFormattedDateTime] : " + e);
        }
        return dt;
    }

    public String getFormattedDateTime(String dt) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The stamp is read as GMT and shown in the device zone and locale, so 10:00:00 GMT
            // appears as 12:00:00 in a zone two hours ahead.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(dt);
            dt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss").format(date);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [getFormattedDateTime] : " + e);
        }
        return dt;
    }

    public String getTime_Month_Year(String dt) {
        try {
            SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Seconds after the minutes are ignored by the parse. 14:05 becomes month and day
            // followed by "02:05 PM", with no year. Input that can't be parsed is returned
            // unchanged.
            dt = new SimpleDateFormat("MMM dd hh:mm a").format(aSimpleDateFormat.parse(dt));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getTime_Month_Year : " + e);
        }
        return dt;
    }

    public int getDateDiff(String laststateTime, String currentTime) {
        int result = 1;
        try {
            DateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date lastTime = aDateFormat.parse(laststateTime);
            Date nowTime = aDateFormat.parse(currentTime);
            // Date.compareTo gives -1, 0 or 1, compared to the minute: -1 when the last state time
            // is earlier, 0 in the same minute, 1 when later. 1 is also returned when either
            // string fails to parse.
            result = lastTime.compareTo(nowTime);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getDateDiff - " + e);
        }
        return result;
    }

    public String getMonth_Year_Date_TimeFormat(String utcTime) {
        try {
            // The literal text "null" is treated as missing and gives an empty string. Otherwise
            // the result is the getMonth_Year date, three spaces, then a time such as "02:05 PM".
            // Both helpers catch their own errors, so a bad value comes back as the input followed
            // by three spaces.
            if (utcTime != null && !utcTime.equalsIgnoreCase("null") && !utcTime.trim().isEmpty()) {
                String date = getMonth_Year(utcTime) + "   ";
                date = date + getTimeOfDate(utcTime);
                return date;
            }
            return "";
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getDateDiff - " + e);
        }
        return utcTime;
    }

    public String getTimeOfDateAsDeviceTimeFormat(String dt) {
        String time = "";
        try {
            DateFormat aDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdfAmPm;

            // Follows the device's 12/24-hour setting, read through the application instance.
            // Uppercasing also puts the month abbreviation in capitals, and 14:05:00 ends either
            // as "14:05:00" or "02:05:00 PM".
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(StreamsApplication.getInstance());
            if (is24HourFormat) {
                sdfAmPm = new SimpleDateFormat("MMM d yyyy HH:mm:ss");
            } else {
                sdfAmPm = new SimpleDateFormat("MMM d yyyy hh:mm:ss a");
            }
            time = sdfAmPm.format(aDateFormat.parse(dt));
            time = time.replaceAll("\\.", "");
            time = time.toUpperCase();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getTimeOfDateAsDeviceTimeFormat] Exception : " + e);
        }
        return time;
    }
}
