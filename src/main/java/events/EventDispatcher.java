/*
 * Sends each event to every listener; the copy-on-write list lets listeners be added from any
 * thread, even during delivery, which uses the list as it stood when delivery began.
 */
package events;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sink.EventListener;
import sink.EventSink;

/**
 * Forwards each event to every listener added, in the order they were added.
 */
public class EventDispatcher implements EventReceiver, EventSink {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        for (EventListener listener : listeners) {
            listener.onEvent(name, params);
        }
    }
}
