package app.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);
    /**
     * Canonical empty range, with the start above the end.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override // app.ranges.IntProgression
    public boolean equals(Object obj) {
        boolean equal;
        if (obj instanceof IntRange) {
            // All empty ranges are equal whatever their bounds, so 5..2 equals 1..0. hashCode
            // returns -1 for every one of them to match.
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                equal = true;
            } else {
                int first = getFirst();
                IntRange intRange = (IntRange) obj;
                equal = false;
                if (first == intRange.getFirst()) {
                    if (getLast() == intRange.getLast()) {
                        equal = true;
                    }
                }
            }
            return equal;
        }
        return false;
    }

    @Override // app.ranges.IntProgression
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 hashes to 2*31 + 5 = 67; overflow wraps.
        return (getFirst() * 31) + getLast();
    }

    @Override // app.ranges.IntProgression
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override // app.ranges.IntProgression
    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
