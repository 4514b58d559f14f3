/*
 * Returns a name built from a timestamp; Locale.US keeps the digits ASCII, and two calls in the
 * same millisecond give equal names.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes file names from the current time to the millisecond, e.g. "20240131_235959_123".
 */
public class NameGenerator {
    public String generate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
        return format.format(new Date());
    }
}
