/*
 * Fills the view with one color rectangle, inset on every side by 2 dp converted to pixels. The
 * color lives in the paint and is read and set through the rect-color accessors.
 */
package net.jallanor.freenote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import util.DpConverter;

public class ColorView  extends View {
	private DpConverter dpConverter;
	private int inset;
	
	private Paint paint = new Paint();
	
	private void initInset() {
		dpConverter = new DpConverter(getContext());
		inset = dpConverter.toPixels(2);
	}
	
	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInset();
	}
	
	public void setRectColor(int c) {
		paint.setColor(c);
	}
	public int getRectColor() {
		return paint.getColor();
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		
		// For example, a 48-pixel square with a 4-pixel inset fills 4 to 44 on both axes.
		c.drawRect(new Rect(inset, inset, getWidth() - inset, getHeight() - inset), paint);
	}
}
