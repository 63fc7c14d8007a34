package in.dornero.dornero.helpers;

import in.dornero.dornero.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class for providing time helper methods
 *
 */
public class TimeUtility {

    /**
     * Formats the current date as an ISO 8601 string in UTC
     *
     * @return The current date as an ISO 8601 string
     */
    public static String getISO8601StringForCurrentDate() {
        Date now = new Date();
        return getISO8601StringForDate(now);
    }

    /**
     * Formats the given date as an ISO 8601 string in UTC
     *
     * @param date The date to format
     * @return The date as an ISO 8601 string
     */
    public static String getISO8601StringForDate(Date date) {
        // Z is a quoted literal, and the zone is forced to UTC so that the suffix holds.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    /**
     * Expects milliseconds after the seconds, as in "T10:15:30.250", read as GMT. Any parse
     * failure returns the current time, so the result is never null.
     */
    public static Long getUnixTimestamp(String date) {
        Long unixTimestamp = null;
        try {
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            dateParser.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateParsed = dateParser.parse(date);
            unixTimestamp = dateParsed.getTime();
            Logger.d("Time in Millsec" + unixTimestamp);
            Logger.d("convert date" + TimeUtility.getUnixTimeStampToDateTime(unixTimestamp));
        } catch (Exception e) {
            Logger.d("Exception in timestamp " + e.getMessage());
            Date today = new Date();
            unixTimestamp = today.getTime();
        }

        return unixTimestamp;
    }

    public static String getCurrentTime() {
        Date date = new Date();
        // h is the 12-hour clock with no AM/PM marker, in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm:ss");
        return sdf.format(date);
    }


    public static String getUnixTimeStampToDate(Long timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Fixed +5:30 offset, so 20:00 UTC already shows the next day's date.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        return dateFormat.format(timestamp);
    }

    public static String getUnixTimeStampToDateTime(Long timestamp) {
        // The AM/PM text from "a" follows the device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy h:mm a");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        return dateFormat.format(timestamp);
    }

    public static Long getCurrentTimestamp() {
        Date date = new Date();
        return date.getTime();
    }
}
