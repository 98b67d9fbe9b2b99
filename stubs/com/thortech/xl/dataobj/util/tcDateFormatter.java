/*
 * Stand-in for the legacy engine's date formatter: checks a yyyy-MM-dd date and writes it back.
 */
package com.thortech.xl.dataobj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class tcDateFormatter {

    private tcDateFormatter() {
    }

    public static String formatDate(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format.format(format.parse(date));
    }
}
