/*
 * A closed int range with step 1. It is empty when first exceeds last, and all empty ranges are
 * equal to each other.
 */
package app.ranges;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion();
    /**
     * 1..0 is the empty form, because its first value exceeds its last.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class Companion {
        private Companion() {
        }
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            IntRange other = (IntRange) obj;
            // Empty ranges compare equal whatever their bounds, so 5..2 equals 1..0.
            return (isEmpty() && other.isEmpty())
                    || (getFirst() == other.getFirst() && getLast() == other.getLast());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which keeps hashing consistent with equals.
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
