/*
 * Walks an arithmetic progression from first by step and includes last. It stops only when a value
 * equals last exactly.
 */
package app.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean hasMore;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        // An empty progression is detected up front: a positive step needs first <= last, and any
        // other step needs first >= last.
        this.hasMore = step > 0 ? first <= last : first >= last;
        // When empty, next is set to last, so the first nextInt hits the end branch with hasMore
        // already false and throws.
        this.next = hasMore ? first : last;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Trace for first 1, last 7, step 3: it returns 1 and then 4, and when it returns 7 it
        // clears hasMore.
        if (value == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next = value + this.step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }
}
