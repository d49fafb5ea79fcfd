package com.pelvivio.nyota.util;

import java.time.format.DateTimeFormatter;

public final class TimestampFormatter
{
    public static DateTimeFormatter fileTimestampFormatter()
    {
        // "HH" is a 24-hour clock, so 13:05:09 and 01:05:09 produce the distinct
        // "13_05_09" and "01_05_09" parts.
        return DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss");
    }
}
