/*
 * Public entry points for the package-private RangesBaseKt helpers. Each method passes its
 * arguments through unchanged, so code outside app.ranges can reach them.
 */
package app.ranges;

public final class RangesKt extends RangesBaseKt {
    public static int maxInt(int value, int limit) {
        return RangesBaseKt.maxInt(value, limit);
    }

    public static long maxLong(long value, long limit) {
        return RangesBaseKt.maxLong(value, limit);
    }

    public static int minInt(int value, int limit) {
        return RangesBaseKt.minInt(value, limit);
    }

    public static long minLong(long value, long limit) {
        return RangesBaseKt.minLong(value, limit);
    }

    public static int coerceInInt(int value, int minimum, int maximum) {
        // An IllegalArgumentException for minimum greater than maximum comes straight through.
        return RangesBaseKt.coerceInInt(value, minimum, maximum);
    }

    public static IntProgression downToInt(int from, int to) {
        return RangesBaseKt.downToInt(from, to);
    }
}
