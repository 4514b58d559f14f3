package util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Equality, hash and text helpers for value classes, handed on to Guava.
 */
public final class ObjectHelper {
    private ObjectHelper() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equal(a, b);
    }

    public static int hashCode(Object... values) {
        return Objects.hashCode(values);
    }

    public static MoreObjects.ToStringHelper toStringHelper(Object self) {
        return MoreObjects.toStringHelper(self);
    }
}
