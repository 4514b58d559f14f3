/*
 * An EventSink whose addListener only writes one debug line through SdkLogger and drops its
 * argument.
 */
package sink;

import logging.SdkLogger;

/**
 * Sink used while no analytics connector is there. It keeps nothing; the owner keeps the listeners
 * to add them to the real sink later.
 */
public class PendingEventSink implements EventSink {
    @Override
    public void addListener(EventListener listener) {
        // Nothing is stored, so a listener given only to this sink never hears an event.
        SdkLogger.getLogger().debug("Analytics is not there yet; the listener waits for it.");
    }
}
