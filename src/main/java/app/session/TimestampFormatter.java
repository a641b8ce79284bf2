/*
 * Builds a GMT timestamp string in the form YYYY-MM-DDTHH:MM:SSZ from the current Calendar fields.
 * now() reads each field and passes it to one of two zero-padding helpers, one for the year and
 * one for two-digit fields. Each helper appends to the shared StringBuffer and returns it, so a
 * separator can be chained onto each call.
 */
package app.session;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fast-ish formatter for timestamps in the form
 * YYYY-MM-DDTHH:MM:SSZ (ISO 8601)
 */

public final class TimestampFormatter {

    private static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May",
                                                "Jun", "Jul", "Aug", "Sep", "Oct",
                                                "Nov", "Dec"};

    private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri",
            "Sat"};
    
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    // Character bit masks: HIGH masks cover chars 64-127, LOW masks cover chars 0-63
    private static final long ALPHA_HIGH_MASK = Long
            .parseLong("0000011111111111111111111111111000000111111111111111111111111110", 2);

    private static final long DIGIT_LOW_MASK = Long
            .parseLong("0000001111111111000000000000000000000000000000000000000000000000", 2);

    private static final long UNRESERVED_HIGH_MASK = ALPHA_HIGH_MASK
            | Long.parseLong("0100000000000000000000000000000010000000000000000000000000000000", 2);

    private static final long UNRESERVED_LOW_MASK = DIGIT_LOW_MASK
            | Long.parseLong("0000000000000000011000000000000000000000000000000000000000000000", 2);


                                         
    /**
     * Pads years 0 to 999 to four digits: 7 becomes "0007" through three added zeros, and 42
     * becomes "0042". Years of 1000 or more, and negative years, are appended unchanged.
     */
    static private StringBuffer appendYear(StringBuffer sb, int year) {
        //usually 4 digits, check anyway
        //but don't append if we don't understand the field.
        if (year >= 0 && year < 1000) {
            sb.append('0');
            if (year < 100) {
                sb.append('0');
            }
            if (year < 10) {
                sb.append('0');
            }
        }
        return sb.append(year);
    }

    /**
     * Adds one leading zero below 10, so 5 becomes "05" and 12 stays "12".
     */
    static private StringBuffer appendTwoDigits(StringBuffer sb, int num) {
        
        if (num < 10) {
            sb.append('0');
        }
        return sb.append(num);
    }

    /**
     * @return A timestamp of GMT time in ISO 8601 format
     */
    public static String now(){
        // The GMT time zone makes every field UTC, which matches the trailing 'Z'.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        StringBuffer sb=new StringBuffer();
        appendYear(sb, cal.get(Calendar.YEAR)).append('-');
        // Add one to month {0 - 11}
        appendTwoDigits(sb , cal.get(Calendar.MONTH) + 1).append('-');
        appendTwoDigits(sb , cal.get(Calendar.DATE)).append('T');
        // HOUR_OF_DAY gives 0 to 23, so afternoon hours are not written in 12-hour form.
        appendTwoDigits(sb , cal.get(Calendar.HOUR_OF_DAY)).append(':');
        appendTwoDigits(sb , cal.get(Calendar.MINUTE)).append(':');
        appendTwoDigits(sb , cal.get(Calendar.SECOND)).append('Z');
        return sb.toString(); 

    }
}
