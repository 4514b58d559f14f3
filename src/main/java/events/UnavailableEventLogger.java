/*
 * Implements EventLogger by discarding each event and noting only its name, at debug level.
 */
package events;

import android.os.Bundle;

import logging.SdkLogger;

/**
 * Drops every event, for while no analytics connector is there.
 */
public class UnavailableEventLogger implements EventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        SdkLogger.getLogger().debug("Analytics is unavailable; dropped event " + name + ".");
    }
}
