/*
 * Writes to android.util.Log under one fixed tag. log and info both write at info level, and warn
 * and error always write. debug and trace read their public static flags on each call, so changing
 * a flag takes effect at once.
 */
package log;

import android.util.Log;

/**
 * The app's one logger. debug output shows only while debug is set, trace output only while
 * verbose is set.
 */
public class Logger {
	private static final String TAG = "FreeNote";

	public static boolean debug = false;
	public static boolean verbose = false;

	public static void log( String msg ){
		Log.i( TAG, msg );
	}

	public static void debug( String msg ){
		if( debug ){
			Log.d( TAG, msg );
		}
	}

	public static void info( String msg ){
		Log.i( TAG, msg );
	}

	public static void warn( String msg ){
		Log.w( TAG, msg );
	}

	public static void error( String msg ){
		Log.e( TAG, msg );
	}

	public static void trace( String msg ){
		if( verbose ){
			Log.v( TAG, msg );
		}
	}
}
