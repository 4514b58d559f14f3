/*
 * Forwards analytics events and listener registrations, holding listeners back until an
 * AnalyticsConnector is delivered through the Deferred. The constructor asks the Deferred for a
 * callback. Until it fires, events go to the initial EventLogger and listeners go to the initial
 * EventSink. While that sink is a PendingEventSink, listeners are also recorded in
 * pendingListeners. Once a connector listener is registered under "clx" or "crash", the recorded
 * listeners are copied into an EventDispatcher, and the sink and logger fields are swapped under
 * the instance lock. The lambdas from createEventLogger and createListenerSink read the fields on
 * each call, so they follow that swap.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import events.ConnectorEventLogger;
import events.EventDispatcher;
import events.EventLogger;
import events.TimedEventLogger;
import events.UnavailableEventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.SdkLogger;

import sink.EventListener;
import sink.EventSink;
import sink.PendingEventSink;

// 在 AnalyticsConnector 可用后注册监听器，并转发分析事件。
public class AnalyticsBridge {

    private final Deferred<AnalyticsConnector> analyticsProvider;

    /**
     * Volatile so that logEvent and addListener see the dispatcher installed by
     * onConnectorAvailable, whichever thread runs that callback.
     */
    private volatile EventSink eventSink;

    /**
     * Guarded by the instance lock. It only grows while the sink is a PendingEventSink, and it is
     * read once when the dispatcher is built.
     */
    private final List<EventListener> pendingListeners;

    private volatile EventLogger eventLogger;

    public AnalyticsBridge(Deferred<AnalyticsConnector> analyticsProvider) {
        this(analyticsProvider, new PendingEventSink(), new UnavailableEventLogger());
    }

    public AnalyticsBridge(Deferred<AnalyticsConnector> analyticsProvider, EventSink eventSink, EventLogger eventLogger) {
        this.analyticsProvider = analyticsProvider;
        this.eventSink = eventSink;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        registerListener();
    }

    private void registerListener() {
        analyticsProvider.whenAvailable(this::onConnectorAvailable);
    }

    private void logEvent(String name, Bundle params) {
        eventLogger.logEvent(name, params);
    }

    private void addListener(EventListener listener) {
        synchronized (this) {
            // The check and the add share the lock with the swap in onConnectorAvailable. A
            // listener is therefore either recorded before the copy to the dispatcher or added
            // straight to the dispatcher afterwards, and is never lost in between.
            if (eventSink instanceof PendingEventSink) {
                pendingListeners.add(listener);
            }
            eventSink.addListener(listener);
        }
    }

    private void onConnectorAvailable(Provider<AnalyticsConnector> provider) {
        SdkLogger logger = SdkLogger.getLogger();
        logger.debug("AnalyticsConnector now available.");

        AnalyticsConnector connector = provider.get();
        ConnectorEventLogger connectorLogger = new ConnectorEventLogger(connector);
        AnalyticsListener analyticsListener = new AnalyticsListener();

        // If neither origin can be registered, the bridge keeps its initial sink and logger for
        // good.
        if (registerCrashlyticsListener(connector, analyticsListener) == null) {
            SdkLogger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
            return;
        }

        logger.debug("Registered Firebase Analytics listener.");
        EventDispatcher dispatcher = new EventDispatcher();

        // Events whose origin is "clx" are routed here by AnalyticsListener. All other events go
        // to the dispatcher.
        TimedEventLogger timedLogger = new TimedEventLogger(connectorLogger, 500, TimeUnit.MILLISECONDS);
        synchronized (this) {
            for (EventListener listener : pendingListeners) {
                dispatcher.addListener(listener);
            }
            analyticsListener.setDefaultListener(dispatcher);
            analyticsListener.setCrashlyticsListener(timedLogger);
            eventSink = dispatcher;
            eventLogger = timedLogger;
        }
    }

    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector connector, AnalyticsListener listener) {
        // Tries the "clx" origin first and falls back to "crash". It returns null only when both
        // registrations return null.
        AnalyticsConnector.AnalyticsConnectorHandle registration = connector.registerAnalyticsConnectorListener("clx", listener);
        if (registration == null) {
            SdkLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.registerAnalyticsConnectorListener("crash", listener);
            if (registration != null) {
                SdkLogger.getLogger().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return registration;
    }

    public EventLogger createEventLogger() {
        // The lambda calls logEvent on each use instead of capturing the logger, so callers that
        // hold it switch to the timed logger after the swap.
        return (name, params) -> logEvent(name, params);
    }

    public EventSink createListenerSink() {
        return this::addListener;
    }
}
