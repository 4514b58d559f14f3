// Stands in for the ads SDK, which is not served.
package com.google.android.gms.internal.ads;

/**
 * Holds the creator of o00.
 */
public final class tz {
    public static final lx3<o00> a = new lx3<o00>() {
    };

    private tz() {
    }
}
