/*
 * Connects an Android View to a LayerRoot widget tree: size changes resize the root, onDraw draws
 * it, and touches go to onTouch for subclasses to override.
 */
package base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import layer.LayerRoot;

/**
 * View that holds a widget tree: it sizes the tree's root to the view, draws the tree and hands
 * its touches to onTouch.
 */
public class NoteBaseView extends View implements View.OnTouchListener {
	private LayerRoot rootWidget;

	/**
	 * Subclass field initializers have not run yet when onInit is called from here, so onInit must
	 * not rely on them.
	 */
	public NoteBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootWidget = new LayerRoot(context);
		setOnTouchListener(this);
		// Runs once, before the view is laid out, so subclasses can build their widgets here.
		onInit();
	}

	protected void onInit() {
	}

	protected void onBoundsChanged(int left, int top, int right, int bottom) {
		// Turns edges into a size, e.g. 0, 0, 1080, 1920 gives width 1080 and height 1920;
		// overrides must call super or the root is not resized.
		rootWidget.setBounds(left, top, right - left, bottom - top);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		onBoundsChanged(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rootWidget.drawAll(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs.
		return false;
	}

	public LayerRoot getRootWidget() {
		return rootWidget;
	}

	/**
	 * Asks for a new draw; safe to call from any thread.
	 */
	public void redraw() {
		postInvalidate();
	}
}
