/*
 * Receives AnalyticsConnector messages and turns each into an event name and a parameter Bundle.
 * It routes the event to one of two receivers depending on the "_o" origin inside the parameters.
 * AnalyticsBridge sets both receivers after registering this listener, so messages that arrive
 * before that are dropped by dispatch's null check.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import events.EventReceiver;

import java.util.Locale;

import logging.SdkLogger;

class AnalyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private EventReceiver crashlyticsListener;
    private EventReceiver defaultListener;

    private static void dispatch(EventReceiver listener, String name, Bundle params) {
        if (listener == null) {
            return;
        }
        listener.onEvent(name, params);
    }

    private void dispatchEvent(String name, Bundle params) {
        // Only an origin exactly equal to "clx" selects the crashlytics receiver. A missing origin
        // or any other value goes to the default receiver.
        boolean isCrashlytics = "clx".equals(params.getString("_o"));
        dispatch(isCrashlytics ? this.crashlyticsListener : this.defaultListener, name, params);
    }

    @Override
    public void onMessageTriggered(int id, Bundle bundle) {
        SdkLogger logger = SdkLogger.getLogger();
        logger.verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id, bundle));
        // A null bundle or a missing "name" drops the message. Missing "params" becomes an empty
        // Bundle, so dispatchEvent never reads from null.
        if (bundle == null) {
            return;
        }
        String name = bundle.getString("name");
        if (name != null) {
            Bundle params = bundle.getBundle("params");
            if (params == null) {
                params = new Bundle();
            }
            dispatchEvent(name, params);
        }
    }

    public void setDefaultListener(EventReceiver listener) {
        this.defaultListener = listener;
    }

    public void setCrashlyticsListener(EventReceiver listener) {
        this.crashlyticsListener = listener;
    }
}
