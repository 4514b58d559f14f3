/*
 * Makes event logging blocking: logEvent arms a new latch, forwards the event, then holds the
 * caller until onEvent counts the latch down or the timeout passes. The lock makes logEvent
 * callers take turns, so at most one latch is armed at a time.
 */
package events;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.SdkLogger;

/**
 * Hands each event on to the wrapped logger, then waits up to the timeout for onEvent to report
 * that an event came back. One event is logged at a time.
 */
public class TimedEventLogger implements EventLogger, EventReceiver {
    private final EventLogger logger;
    private final int timeout;
    private final TimeUnit unit;
    private final Object lock = new Object();
    private volatile CountDownLatch eventLatch;

    public TimedEventLogger(EventLogger logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        synchronized (lock) {
            SdkLogger.getLogger().verbose("Logging event " + name + " with params " + params);
            // Set before logging, as the connector may report the event back on this thread.
            CountDownLatch latch = new CountDownLatch(1);
            eventLatch = latch;
            logger.logEvent(name, params);
            try {
                // Any onEvent call releases the wait, whatever its name; nothing matches it to the
                // logged event.
                if (latch.await(timeout, unit)) {
                    SdkLogger.getLogger().verbose("Event " + name + " came back.");
                } else {
                    SdkLogger.getLogger().warn("Timed out waiting for event " + name + " to come back.");
                }
            } catch (InterruptedException e) {
                SdkLogger.getLogger().warn("Interrupted while waiting for event " + name + " to come back.");
                // Restores the interrupt flag that await cleared, so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            // Disarms the latch, so events that arrive after the wait has ended are ignored.
            eventLatch = null;
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // Copied to a local, so a reset to null by another thread between the check and the use
        // does no harm.
        CountDownLatch latch = eventLatch;
        if (latch != null) {
            latch.countDown();
        }
    }
}
