/*
 * Callback that a widget invokes with a motion event; the boolean result tells findTouchTarget
 * whether the widget takes the touch.
 */
package widget;

import android.view.MotionEvent;

public interface TouchListener {
	public boolean onTouch( MotionEvent event );
}
