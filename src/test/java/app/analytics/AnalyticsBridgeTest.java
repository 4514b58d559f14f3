/*
 * Checks the analytics bridge under several conditions. Listeners are added before and after the
 * connector arrives, the bridge must register while one or both origins are already taken, and the
 * connector may already be there. Events logged on the connector must reach listeners, and the
 * bridge's own logger must not wait out its timeout. TimedEventLogger is also tested alone for a
 * timed-out wait and for one ended by an echo from another thread.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;

import events.TimedEventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    private final FirebaseAnalytics connector = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
    private final List<Deferred.DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
    /**
     * The bridge's deferred supplier only stores each handler in waiting, so nothing connects
     * until supply runs them.
     */
    private final AnalyticsBridge bridge = new AnalyticsBridge(waiting::add);
    private final List<String> heard = new ArrayList<>();

    private void listen(AnalyticsBridge to) {
        // Each heard event is recorded as name/origin, the origin being the bundle's _o value.
        to.createListenerSink().addListener((name, params) -> heard.add(name + "/" + params.getString("_o")));
    }

    /** The connector arrives, as the host's component runtime hands it on. */
    private void supply() {
        waiting.forEach(handler -> handler.handle(() -> connector));
    }

    private boolean logged(String name) {
        // Matches the name entry of each recorded event bundle.
        return connector.getLoggedEvents().stream().anyMatch(e -> name.equals(e.getString("name")));
    }

    private static boolean timedOut() {
        // A timeout shows up as an Analytics-tag log line starting with "Timed out", which
        // ShadowLog keeps for reading.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("Timed out"));
    }

    @Test
    public void listenersAddedBeforeAndAfterTheConnectorHearAppEvents() {
        listen(bridge);
        supply();
        // One listener joins before the connector and one after; each must hear the screen event
        // once.
        listen(bridge);

        connector.logEvent("screen", new Bundle());
        bridge.createEventLogger().logEvent("crash", new Bundle());

        // Two screen entries and no crash entry: listeners hear what is logged on the connector,
        // not what the bridge's own logger sends.
        assertEquals(List.of("screen/app", "screen/app"), heard);
        assertTrue(logged("crash"));
        // No "Timed out" line means the logger's wait ended before its timeout.
        assertFalse(timedOut());
    }

    @Test
    public void fallsBackToCrashOriginWhenClxIsTaken() {
        // The clx origin is registered first, so the bridge must manage without it and still
        // deliver events.
        connector.registerAnalyticsConnectorListener("clx", (id, bundle) -> { });
        listen(bridge);
        supply();

        connector.logEvent("screen", null);
        // Null bundles go in, yet the listener reads _o from its params, so the bundle a listener
        // gets is never the null passed here.
        bridge.createEventLogger().logEvent("crash", null);

        assertEquals(List.of("screen/app"), heard);
        assertFalse(timedOut());
    }

    @Test
    public void staysPendingWhenBothOriginsAreRefused() {
        connector.registerAnalyticsConnectorListener("clx", (id, bundle) -> { });
        // With both clx and crash already taken, the test expects listeners to hear nothing and
        // the bridge's logger to record no crash.
        connector.registerAnalyticsConnectorListener("crash", (id, bundle) -> { });
        listen(bridge);
        supply();

        connector.logEvent("screen", new Bundle());
        bridge.createEventLogger().logEvent("crash", new Bundle());

        assertEquals(List.of(), heard);
        assertFalse(logged("crash"));
    }

    @Test
    public void connectorThatIsThereAlreadyIsUsedAtOnce() {
        // This supplier runs the handler as soon as the bridge hands it over, so no supply step is
        // needed.
        AnalyticsBridge late = new AnalyticsBridge(handler -> handler.handle(() -> connector));
        listen(late);

        connector.logEvent("screen", new Bundle());

        assertEquals(List.of("screen/app"), heard);
    }

    @Test
    public void timedLoggerGivesUpAfterTimeoutAndWakesWhenEventComesBack() {
        List<String> sent = new ArrayList<>();
        // The wrapped logger records names and never echoes back, so logEvent has to wait the full
        // 100 ms.
        TimedEventLogger silent = new TimedEventLogger((name, params) -> sent.add(name), 100, TimeUnit.MILLISECONDS);
        long start = System.nanoTime();
        silent.logEvent("lost", null);
        long waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        assertEquals(List.of("lost"), sent);
        // Requires both that at least 100 ms passed and that a "Timed out" line was logged.
        assertTrue(waited >= 100 && timedOut());

        TimedEventLogger[] echoed = new TimedEventLogger[1];
        // The one-element array lets the lambda reach the logger it is being passed to; a local
        // variable cannot be read before it is assigned.
        echoed[0] = new TimedEventLogger(
                (name, params) -> new Thread(() -> echoed[0].onEvent(name, params)).start(), 20, TimeUnit.SECONDS);
        start = System.nanoTime();
        echoed[0].logEvent("back", null);
        // toSeconds truncates, so 9.9 s counts as 9. Anything under 10 rules out having waited out
        // the 20 s.
        assertTrue(TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - start) < 10);
    }
}
