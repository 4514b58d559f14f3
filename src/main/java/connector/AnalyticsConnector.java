package connector;

import android.os.Bundle;

/**
 * The analytics service as other SDKs see it: they log events under their origin and listen for
 * the events it reports back.
 */
public interface AnalyticsConnector {

    /**
     * Receives the service's messages; an event comes as a bundle holding its "name" and its
     * "params", whose "_o" names the event's origin.
     */
    interface Listener {
        void onMessage(int id, Bundle bundle);
    }

    /**
     * Stands for one registered listener.
     */
    interface ListenerHandle {
    }

    /**
     * Returns null when the origin already has a listener.
     */
    ListenerHandle registerListener(String origin, Listener listener);

    void logEvent(String origin, String name, Bundle params);
}
