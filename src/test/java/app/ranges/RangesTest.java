/*
 * Exercises the range types and helpers through the calls their users make. It covers
 * construction, equality, hashing, text form and iteration of IntRange, stepped IntProgression
 * built by its companion's create, and the RangesKt max, min, coerce and downTo helpers. Iteration
 * goes through elements(), which drains an IntProgressionIterator with nextInt.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class RangesTest {

    /** At most ten elements, so a progression that misses its stop still ends. */
    private static List<Integer> elements(IntProgression progression) {
        List<Integer> out = new ArrayList<>();
        IntProgressionIterator it = progression.iterator();
        while (it.hasNext() && out.size() < 10) {
            out.add(it.nextInt());
        }
        return out;
    }

    @Test
    public void rangesAndHelpersWorkAsCallersUseThem() {
        IntRange range = new IntRange(2, 5);
        assertEquals(new IntRange(2, 5), range);
        // The hash value is pinned exactly, so any change to how it is computed fails here.
        assertEquals(67, range.hashCode());
        assertEquals("2..5", range.toString());
        assertFalse(range.isEmpty());
        assertEquals(List.of(2, 3, 4, 5), elements(range));

        assertEquals(5, RangesKt.maxInt(3, 5));
        assertEquals(3, RangesKt.minInt(3, 5));
        assertEquals(10, RangesKt.coerceInInt(12, 0, 10));
        assertEquals(0, RangesKt.coerceInInt(-4, 0, 10));
        // downToInt counts down and includes both ends.
        assertEquals(List.of(3, 2, 1), elements(RangesKt.downToInt(3, 1)));
    }

    @Test
    public void emptyRangesAreAllEqualAndYieldNothing() {
        // A start above the end makes an empty range. Every empty range equals every other and
        // hashes to -1, while 1..1 holds one element and so differs.
        IntRange empty = new IntRange(5, 2);
        assertTrue(empty.isEmpty());
        assertEquals(new IntRange(1, 0), empty);
        assertEquals(-1, empty.hashCode());
        assertNotEquals(new IntRange(1, 1), empty);
        assertEquals(List.of(), elements(empty));
        // downToInt(1, 3) is empty because its start is below its end.
        assertEquals(List.of(), elements(RangesKt.downToInt(1, 3)));
    }

    @Test
    public void lastElementLiesOnTheStepAndIterationStopsThere() {
        // From 1 by 3 the values are 1, 4 and 7. The next value, 10, passes 8, so last is 7 rather
        // than the given end.
        IntProgression up = IntProgression.Companion.create(1, 8, 3);
        assertEquals(7, up.getLast());
        IntProgressionIterator it = up.iterator();
        assertEquals(1, it.nextInt());
        assertEquals(4, it.nextInt());
        assertEquals(7, it.nextInt());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::nextInt);

        // Counting down by 3 from 7 gives 7 and 4; the next value, 1, is below the end 2.
        assertEquals(List.of(7, 4), elements(IntProgression.Companion.create(7, 2, -3)));
        // From MIN_VALUE by 2 every element is even, so the last one not above MAX_VALUE is
        // MAX_VALUE - 1. The span between the two ends does not fit in an int.
        assertEquals(Integer.MAX_VALUE - 1,
                IntProgression.Companion.create(Integer.MIN_VALUE, Integer.MAX_VALUE, 2).getLast());
        // A zero step is refused.
        assertThrows(IllegalArgumentException.class, () -> IntProgression.Companion.create(1, 2, 0));
    }

    @Test
    public void coerceInIntRefusesAnInvertedRangeEvenForAValueBetween() {
        // The check looks at the bounds alone: with minimum 10 above maximum 0 the call fails even
        // though 5 lies between them. The message text is pinned.
        IllegalArgumentException e =
                assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceInInt(5, 10, 0));
        assertEquals("Cannot coerce value to an empty range: maximum 0 is less than minimum 10.", e.getMessage());
    }
}
