/*
 * Erases by drawing with the CLEAR transfer mode onto both the Pen and Brush layer canvases at
 * once. onDown stamps a dot, and each onMove draws a straight line from the previous point to the
 * new one and then a dot there. onUp does nothing, and only the width is configurable.
 */
package net.jallanor.freenote.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;

import note.TouchTool;

public class EraseTool implements TouchTool {
	private Paint paint = new Paint();
	private FreeNoteView view;
	
	float strokeWidth;
	/**
	 * The previous touch point is set in onDown and after each move, so each line starts where the
	 * last one ended.
	 */
	float lastX, lastY;
	
	public EraseTool(FreeNoteView view) {
		this.view = view;
		paint.setColor(Color.TRANSPARENT);
		// CLEAR makes every covered pixel fully transparent, whatever the paint color.
		paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
		setWidth(10f);
		
		paint.setStyle(Style.STROKE);
	}

	@Override
	public boolean onMove(int count, float[] xs, float[] ys) {
		synchronized(view) {
			Canvas penCanvas = view.getCanvas(FreeNoteView.LayerType.Pen);
			Canvas brushCanvas = view.getCanvas(FreeNoteView.LayerType.Brush);
			
			paint.setStrokeWidth(strokeWidth);
			penCanvas.drawLine(lastX, lastY, xs[0], ys[0], paint);
			brushCanvas.drawLine(lastX, lastY, xs[0], ys[0], paint);
			
			lastX = xs[0];
			lastY = ys[0];

			// The dot's radius is a quarter of the width, drawn with a stroke of half the width,
			// so it fills a disc whose radius is half the width and matches the line. With width
			// 10, a radius of 2.5 plus 2.5 of stroke reaches 5 from the center.
			paint.setStrokeWidth(strokeWidth / 2f);
			penCanvas.drawCircle(xs[0], ys[0], strokeWidth / 4, paint);
			brushCanvas.drawCircle(xs[0], ys[0], strokeWidth / 4, paint);
		}
		
		view.redraw();
		
		return true;
	}

	@Override
	public boolean onDown(int count, float[] xs, float[] ys) {
		lastX = xs[0];
		lastY = ys[0];

		paint.setStrokeWidth(strokeWidth / 2f);
		Canvas penCanvas = view.getCanvas(FreeNoteView.LayerType.Pen);
		Canvas brushCanvas = view.getCanvas(FreeNoteView.LayerType.Brush);
		penCanvas.drawCircle(xs[0], ys[0], strokeWidth / 4, paint);
		brushCanvas.drawCircle(xs[0], ys[0], strokeWidth / 4, paint);

        view.redraw();

        return true;
	}

	@Override
	public boolean onUp(int count, float[] xs, float[] ys) {
		return true;
	}

	public void setColor(int colorInt) {
		// the eraser always clears, so the color is ignored
	}

	public void setWidth(float width) {
		strokeWidth = width;
		paint.setStrokeWidth(strokeWidth);
	}

}
