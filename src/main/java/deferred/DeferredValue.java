package deferred;

import java.util.ArrayList;
import java.util.List;

/**
 * A value supplied once, later. Handlers given before that run when it is supplied, on the
 * supplying thread; handlers given after run at once.
 */
public final class DeferredValue<T> {

    public interface Handler<T> {
        void onAvailable(ValueProvider<T> provider);
    }

    private final List<Handler<T>> handlers = new ArrayList<>();
    private ValueProvider<T> provider;

    public void whenAvailable(Handler<T> handler) {
        ValueProvider<T> ready;
        synchronized (this) {
            ready = provider;
            if (ready == null) {
                handlers.add(handler);
                return;
            }
        }
        handler.onAvailable(ready);
    }

    /**
     * Throws IllegalStateException if a value was supplied already.
     */
    public void supply(T value) {
        ValueProvider<T> ready = () -> value;
        List<Handler<T>> waiting;
        synchronized (this) {
            if (provider != null) {
                throw new IllegalStateException("The value was supplied already.");
            }
            provider = ready;
            waiting = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (Handler<T> handler : waiting) {
            handler.onAvailable(ready);
        }
    }
}
