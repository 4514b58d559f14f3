/*
 * A one-method interface. PendingEventSink implements it by logging and keeping nothing.
 */
package sink;

/**
 * Takes listeners for analytics events.
 */
public interface EventSink {
    void addListener(EventListener listener);
}
