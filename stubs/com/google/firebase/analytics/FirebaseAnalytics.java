// Stands in for the analytics service, which is not served.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application's analytics service. It keeps every event logged, the app's own under the "app"
 * origin, and reports each one to the registered listeners with "_o" in its params set to the
 * event's origin. There is one instance per application.
 */
public final class FirebaseAnalytics implements AnalyticsConnector {

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    private static FirebaseAnalytics instance;

    private final Context application;
    private final Map<String, AnalyticsConnectorListener> listeners = new LinkedHashMap<>();
    private final List<Bundle> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context gives a new instance here; the Firebase SDK keeps one
        // instance per process, whatever context is passed.
        if (instance == null || instance.application != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        logEvent("app", name, params);
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        Bundle sent = params == null ? new Bundle() : new Bundle(params);
        sent.putString("_o", origin);
        Bundle message = new Bundle();
        message.putString("name", name);
        message.putBundle("params", sent);
        int id;
        List<AnalyticsConnectorListener> targets;
        synchronized (this) {
            loggedEvents.add(message);
            id = loggedEvents.size();
            targets = new ArrayList<>(listeners.values());
        }
        // Delivered outside the lock, so a listener may log in turn.
        for (AnalyticsConnectorListener listener : targets) {
            listener.onMessageTriggered(id, message);
        }
    }

    @Override
    public synchronized AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin,
            AnalyticsConnectorListener listener) {
        if (listeners.containsKey(origin)) {
            return null;
        }
        listeners.put(origin, listener);
        // Every method of this handle throws here, whereas in the Firebase SDK unregister removes
        // the listener again.
        return new AnalyticsConnectorHandle() {
            @Override
            public void registerEventNames(Set<String> eventNames) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void unregister() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void unregisterEventNames() {
                throw new UnsupportedOperationException();
            }
        };
    }

    // The app calls none of the connector's user property members.

    @Override
    public int getMaxUserProperties(String origin) {
        // The Firebase SDK returns a limit for the origin here; in this stub, every user property
        // member throws instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String namePrefix) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Object> getUserProperties(boolean includeInternal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearConditionalUserProperty(String name, String expression, Bundle params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConditionalUserProperty(ConditionalUserProperty property) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Each event as it was reported: its "name", and its "params" with "_o".
     */
    public synchronized List<Bundle> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }
}
