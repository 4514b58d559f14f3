/*
 * Draws freehand strokes onto the view's Brush layer from the first pointer only. onDown starts a
 * fresh path, onMove appends smoothed segments and redraws the whole path onto the layer, and onUp
 * adds the final segment, draws it and resets the path.
 */
package net.jallanor.freenote.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import note.TouchTool;

public class BrushTool implements TouchTool {
	private Paint paint = new Paint();
	
	private FreeNoteView view;
	
	private Path path;
	float lastX, lastY;
	float strokeWidth;
	
	public BrushTool(FreeNoteView view) {
		this.view = view;
		paint.setColor(Color.RED);
		
		setWidth(10f);
		
		paint.setStyle(Style.STROKE);
		
		path = new Path();
	}
	
	@Override
	public boolean onMove(int count, float[] xs, float[] ys) {
		Canvas canvas = view.getCanvas(FreeNoteView.LayerType.Brush);
		
		synchronized(view) {
			float dx = Math.abs(xs[0] - lastX);
			float dy = Math.abs(ys[0] - lastY);
			// Samples less than 4 pixels away on both axes are skipped, and lastX and lastY stay
			// put. From (10,10), a move to (12,13) adds nothing, but a move to (15,11) adds a
			// segment.
			if (dx >= 4 || dy >= 4) {
				// The segment ends at the midpoint of the last and new points and uses the last
				// point as its control, so the joints between samples are rounded.
				path.quadTo(lastX, lastY, (xs[0] + lastX) / 2, (ys[0] + lastY) / 2);

				paint.setStrokeWidth(strokeWidth);

				canvas.drawPath(path, paint);

				lastX = xs[0];
				lastY = ys[0];
			}
		}
		
		view.redraw();
		
		return true;
	}
	
	@Override
	public boolean onDown(int count, float[] xs, float[] ys) {
		path.reset();
		path.moveTo(xs[0], ys[0]);
		lastX = xs[0];
		lastY = ys[0];

		paint.setStrokeWidth(strokeWidth / 2f);
		
		view.redraw();
		return true;
	}
	
	@Override
	public boolean onUp(int count, float[] xs, float[] ys) {
		Canvas canvas = view.getCanvas(FreeNoteView.LayerType.Brush);
		path.quadTo(lastX, lastY, (xs[0] + lastX) / 2, (ys[0] + lastY) / 2);

		paint.setStrokeWidth(strokeWidth);

		canvas.drawPath(path, paint);
		
		canvas.drawPath(path, paint);
		path.reset();

		paint.setStrokeWidth(strokeWidth / 2f);

		view.redraw();
		return true;
	}

	public void setColor(int colorInt) {
		paint.setColor(colorInt);
	}

	public void setWidth(float width) {
		strokeWidth = width;
		paint.setStrokeWidth(strokeWidth);
	}
}
