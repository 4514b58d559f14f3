/*
 * Static min, max and clamp helpers for int and long, plus a factory for descending int
 * progressions.
 */
package app.ranges;

class RangesBaseKt extends RangeOps {
    /**
     * Raises value to at least limit: maxInt(3, 5) is 5 and maxInt(8, 5) is 8.
     */
    public static int maxInt(int value, int limit) {
        return value < limit ? limit : value;
    }

    public static long maxLong(long value, long limit) {
        return value < limit ? limit : value;
    }

    public static int minInt(int value, int limit) {
        return value > limit ? limit : value;
    }

    public static long minLong(long value, long limit) {
        return value > limit ? limit : value;
    }

    public static int coerceInInt(int value, int minimum, int maximum) {
        // Equal bounds are allowed, and they clamp every value to that bound.
        if (minimum > maximum) {
            throw new IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        }
        return value < minimum ? minimum : value > maximum ? maximum : value;
    }

    /**
     * Counts down by 1 from "from" to "to" inclusive, so 5 down to 3 yields 5, 4, 3.
     */
    public static IntProgression downToInt(int from, int to) {
        return IntProgression.Companion.create(from, to, -1);
    }
}
