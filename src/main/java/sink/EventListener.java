package sink;

import events.EventReceiver;

/**
 * Listens for analytics events.
 */
public interface EventListener extends EventReceiver {
}
