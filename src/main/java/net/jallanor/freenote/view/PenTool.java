/*
 * Draws freehand strokes onto the view's Pen layer from the first pointer, smoothing them with
 * quadratic segments through the midpoints between samples. onDown starts the path and stamps a
 * round dot. onMove extends the path and redraws it once the finger has moved at least 4 pixels on
 * either axis. onUp adds the last segment, draws the path, resets it and stamps a dot at the lift
 * point.
 */
package net.jallanor.freenote.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import note.TouchTool;

public class PenTool implements TouchTool {
	private Paint paint = new Paint();

	private FreeNoteView view;
	
	private Path path;
	/**
	 * The last point added to the path; it becomes the control point of the next curve.
	 */
	float lastX, lastY;
	float strokeWidth;
	
	public PenTool(FreeNoteView view) {
		this.view = view;
		paint.setColor(Color.RED);
		
		setWidth(10f);
		
		paint.setStyle(Style.STROKE);
		
		path = new Path();
	}

	@Override
	public boolean onMove(int count, float[] xs, float[] ys) {
		Canvas canvas = view.getCanvas(FreeNoteView.LayerType.Pen);
		
		synchronized(this) {
			float dx = Math.abs(xs[0] - lastX);
			float dy = Math.abs(ys[0] - lastY);
			// Small jitter is ignored: from (20,20), a move to (23,22) draws nothing, while
			// (20,25) extends the path.
			if (dx >= 4 || dy >= 4) {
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
		Canvas canvas = view.getCanvas(FreeNoteView.LayerType.Pen);

		path.reset();

		path.moveTo(xs[0], ys[0]);
		
		lastX = xs[0];
		lastY = ys[0];
		
		paint.setStrokeWidth(strokeWidth / 2f);
		// The dot's radius is a quarter of the width, drawn with a stroke of half the width, so it
		// covers a disc whose radius is half the width, the same as the line. With width 10, the
		// dot reaches 5 from the center.
		canvas.drawCircle(xs[0], ys[0], strokeWidth / 4, paint);
		

		view.redraw();

		return true;
	}

	@Override
	public boolean onUp(int count, float[] xs, float[] ys) {
		Canvas canvas = view.getCanvas(FreeNoteView.LayerType.Pen);
		
		// The final curve stops halfway between the last point and the lift point.
		path.quadTo(lastX, lastY,
				(xs[0] + lastX) / 2, (ys[0] + lastY) / 2);

		paint.setStrokeWidth(strokeWidth);

		
		canvas.drawPath(path, paint);
		
		canvas.drawPath(path, paint);
		path.reset();

		paint.setStrokeWidth(strokeWidth / 2f);
		// The end dot is centered on the lift point itself.
		canvas.drawCircle(xs[0], ys[0], strokeWidth / 4, paint);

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
