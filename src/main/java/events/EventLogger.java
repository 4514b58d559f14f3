/*
 * One-method sink for named analytics events with a Bundle of parameters.
 */
package events;

import android.os.Bundle;

/**
 * Sends an analytics event.
 */
public interface EventLogger {
    void logEvent(String name, Bundle params);
}
