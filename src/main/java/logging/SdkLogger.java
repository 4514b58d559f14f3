/*
 * An eagerly built singleton reached only through getLogger, since its constructor is private.
 * Each method writes at its own level every time, with no flag to silence it.
 */
package logging;

import android.util.Log;

/**
 * The analytics classes' logger, writing to android.util.Log under one tag.
 */
public final class SdkLogger {
    private static final String TAG = "Analytics";
    private static final SdkLogger LOGGER = new SdkLogger();

    private SdkLogger() {
    }

    public static SdkLogger getLogger() {
        return LOGGER;
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void warn(String msg) {
        Log.w(TAG, msg);
    }

    public void verbose(String msg) {
        Log.v(TAG, msg);
    }
}
