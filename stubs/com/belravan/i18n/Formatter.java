/* Stand-in for the pen SDK's Formatter: formats dates for the display. */
package com.belravan.i18n;

import java.util.Calendar;

public class Formatter {
    private static final Formatter INSTANCE = new Formatter();

    public static Formatter getFormatter() { return INSTANCE; }

    /** Style 2 (and any other) gives "YYYY-MM-DD HH:MM". */
    public String formatDateTime(Calendar cal, int style) {
        StringBuffer sb = new StringBuffer();
        sb.append(cal.get(Calendar.YEAR)).append('-');
        two(sb, cal.get(Calendar.MONTH) + 1).append('-');
        two(sb, cal.get(Calendar.DATE)).append(' ');
        two(sb, cal.get(Calendar.HOUR_OF_DAY)).append(':');
        return two(sb, cal.get(Calendar.MINUTE)).toString();
    }

    private static StringBuffer two(StringBuffer sb, int n) {
        return (n < 10 ? sb.append('0') : sb).append(n);
    }
}
