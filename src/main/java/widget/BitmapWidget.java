package widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

/**
 * Widget that keeps an offscreen bitmap the size of its bounds; callers draw into it through
 * getCanvas().
 */
public class BitmapWidget extends Widget {
	private Bitmap bitmap;
	private Canvas canvas;
	public String label;

	@Override
	public void drawBackground( Canvas parent ){
		if( bitmap != null ){
			parent.drawBitmap( bitmap, getLeft(), getTop(), null );
		}
	}

	@Override
	protected void onBoundsChanged( int left, int top, int width, int height ){
		// A move keeps the bitmap, what is drawn in it and the canvas handed out for it.
		if( bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height ){
			return;
		}
		Bitmap old = bitmap;

		// Bitmap.createBitmap rejects a zero size, so an empty widget has no bitmap or canvas.
		if( width != 0 && height != 0 ){
			bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			canvas = new Canvas( bitmap );
			// A new bitmap starts fully transparent, then takes what the old one held.
			canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
			if( old != null ){
				canvas.drawBitmap( old, 0, 0, null );
			}
		} else {
			bitmap = null;
			canvas = null;
		}

		// The old bitmap is released once copied, so a resize keeps only the new one.
		if( old != null ){
			old.recycle();
		}
	}

	public Bitmap getBitmap(){
		return bitmap;
	}

	public Canvas getCanvas(){
		return canvas;
	}

	@Override
	public void recycle(){
		super.recycle();
		if( bitmap != null ){
			bitmap.recycle();
		}
	}
}
