/*
 * Immutable int progression: the constructor rejects a zero step and moves last to the final
 * reachable element, so getLast, isEmpty, equality and the iterator all use that adjusted value.
 * Companion.create only forwards to the constructor.
 */
package app.ranges;

/**
 * Ints from first towards last by step. The last element is the last one the step reaches, so
 * 1, 8 and step 3 give 1, 4, 7 with last 7.
 */
public class IntProgression implements Iterable<Integer> {
    public static final Companion Companion = new Companion();

    private final int first;
    private final int last;
    private final int step;

    public static final class Companion {
        private Companion() {
        }

        public IntProgression create(int first, int last, int step) {
            return new IntProgression(first, last, step);
        }
    }

    /**
     * Throws IllegalArgumentException for a step of 0.
     */
    public IntProgression(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = lastElement(first, last, step);
        this.step = step;
    }

    /**
     * Going down, e.g. 8, 1, step -3: (1 - 8) % -3 is -1, so last becomes 2, giving 8, 5, 2.
     */
    private static int lastElement(int first, int last, int step) {
        // An empty range or a single element needs no adjusting, e.g. 5, 1, step 2 stays 5..1 and
        // is empty.
        if (step > 0 ? first >= last : first <= last) {
            return last;
        }
        // In long, as last - first overflows an int for wide spans.
        return (int) (last - ((long) last - first) % step);
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }

    public int getStep() {
        return step;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public IntProgressionIterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    /**
     * All empty progressions are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IntProgression)) {
            return false;
        }
        IntProgression other = (IntProgression) obj;
        // Non-empty progressions compare all three fields, which works because last is already
        // adjusted: 1, 8, step 3 equals 1, 7, step 3.
        return (isEmpty() && other.isEmpty())
                || (first == other.first && last == other.last && step == other.step);
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            // Matches equals, under which every empty progression must get the same hash.
            return -1;
        }
        return (((first * 31) + last) * 31) + step;
    }

    @Override
    public String toString() {
        // A descending progression prints its step as a positive number, e.g. "8 downTo 2 step 3".
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }
}
