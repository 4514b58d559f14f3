package deferred;

/**
 * Gives a value that is ready.
 */
public interface ValueProvider<T> {
    T get();
}
