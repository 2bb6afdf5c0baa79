package com.weather.sunrisesunset.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatApplication {

    /** Unix seconds as the time of day, HH:mm, in the device's time zone. */
    public String formatTime(Long seconds) {
        // Seconds times 1000 for Date: 3600 gives "01:00" in UTC. A null argument throws on
        // unboxing.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(seconds * 1000));
    }
}
