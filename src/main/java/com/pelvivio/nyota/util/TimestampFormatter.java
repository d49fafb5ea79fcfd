package com.pelvivio.nyota.util;

import java.time.format.DateTimeFormatter;

public final class TimestampFormatter
{
    public static DateTimeFormatter fileTimestampFormatter()
    {
        // "hh" is a 12-hour clock with no AM/PM field, so 13:05:09 and 01:05:09 produce the same
        // "01_05_09" part.
        return DateTimeFormatter.ofPattern("yyyy_MM_dd_hh_mm_ss");
    }
}
