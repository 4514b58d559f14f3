/*
 * Reads the density once and multiplies, rounding to the nearest pixel. At density 1.5, 3 dp gives
 * 4.5, which rounds to 5.
 */
package util;

import android.content.Context;

/**
 * Converts the UI's dp sizes to pixels for the context's screen.
 */
public class DpConverter {
	private final float density;

	public DpConverter(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int toPixels(int dp) {
		return Math.round(dp * density);
	}
}
