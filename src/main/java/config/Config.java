/*
 * Holds constant flags; as compile-time constants, their values are fixed in the code that reads
 * them when it is built.
 */
package config;

public final class Config {
	/** Turns on Logger's debug output. */
	public static final boolean DEBUG_LOG = false;
}
