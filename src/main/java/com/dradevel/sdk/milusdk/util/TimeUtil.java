package com.dradevel.sdk.milusdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String dateFormatYMD = "yyyy-MM-dd";

    public static String formatData(String format, long timeInMillis) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeInMillis));
    }
}
