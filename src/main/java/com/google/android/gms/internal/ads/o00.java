/*
 * An exception that carries an integer error code in p and an elapsed-time value in q, alongside
 * its message and cause.
 */
package com.google.android.gms.internal.ads;

public class o00 extends Exception {
    public static final lx3<o00> r = tz.a;
    public final int p;
    public final long q;
    protected o00(String message, Throwable cause, int errorCode, long elapsedMillis) {
        super(message, cause);
        this.p = errorCode;
        this.q = elapsedMillis;
    }
}
