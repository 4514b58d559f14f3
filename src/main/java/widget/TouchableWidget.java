/*
 * Widget that registers itself as its own touch listener; its onTouch returns false, so
 * findTouchTarget picks it only where a subclass overrides onTouch to return true.
 */
package widget;

import android.view.MotionEvent;

public class TouchableWidget extends Widget implements TouchListener {
	boolean touchEnabled = true;

	public TouchableWidget(){
		super();
		initDefaults();
	}

	private void initDefaults(){
		setTouchListener( this );
	}

	@Override
	public boolean onTouch( MotionEvent event ){
		return false;
	}
}
