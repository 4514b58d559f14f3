// Stands in for the ads SDK, which is not served.
package com.google.android.gms.internal.ads;

/**
 * Type of o00.r; the stand-in has no members.
 */
public interface lx3<T> {
}
