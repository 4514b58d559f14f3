/*
 * Callback for a named event, implemented by EventDispatcher and TimedEventLogger.
 */
package events;

import android.os.Bundle;

/**
 * Is told of an analytics event.
 */
public interface EventReceiver {
    void onEvent(String name, Bundle params);
}
