package widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws an image inside the bounds, scaled to keep its aspect ratio. The alignment sets where the
 * leftover space goes.
 */
public class ImageWidget extends TouchableWidget {
	private Bitmap image;

	VerticalAlign verticalAlign = VerticalAlign.CENTER;
	HorizontalAlign horizontalAlign = HorizontalAlign.CENTER;

	public enum VerticalAlign {
		TOP,
		CENTER,
		BOTTOM,
		FILL
	}

	public enum HorizontalAlign {
		LEFT,
		CENTER,
		RIGHT,
		FILL
	}

	public ImageWidget(){
		super();
	}

	private void applyImage( Bitmap image, boolean forceResize ){
		// Locked because drawBackground and recycle read or clear the image under the same
		// monitor.
		synchronized( this ) {
			this.image = image;
		}

		// Only a forced apply resizes the widget to the image's own pixel size.
		if( image != null && forceResize ){
			setWidth( image.getWidth() );
			setHeight( image.getHeight() );
		}
	}

	@Override
	public void drawBackground( Canvas parent ){
		super.drawBackground( parent );

		synchronized( this ) {
			if( image == null ){
				return;
			}

			// The widget's own bitmap or colour is drawn first, and the image goes on top.
			Rect src = new Rect( 0, 0, image.getWidth(), image.getHeight() );
			Rect bounds = new Rect( getBounds() );

			int horAddLeft = 0;
			int horAddRight = 0;
			int verAddTop = 0;
			int verAddBottom = 0;

			int horizontalLeftOffset = 0;
			int verticalTopOffset = 0;

			// Space left over when the image is scaled to fit the bounds, split in half. An image
			// wider than the bounds in proportion fits their width, any other fits their height.
			if( src.bottom * ( bounds.right - bounds.left ) < src.right * ( bounds.bottom - bounds.top ) ){
				double factor =  (double)( bounds.right - bounds.left ) / src.right;
				int verticalContentSize = (int)(src.bottom * factor);
				int size = ( bounds.bottom - bounds.top ) - verticalContentSize;

				verticalTopOffset = size/2;
			} else {
				double factor =  (double)( bounds.bottom - bounds.top ) / src.bottom;
				int horizontalContentSize = (int)(src.right * factor );
				int size =  (bounds.right - bounds.left) - horizontalContentSize;

				horizontalLeftOffset = size/2;
			}

			// FILL has no case, so nothing is trimmed on that axis and the image stretches to the
			// bounds.
			switch( verticalAlign ){
				case TOP:
					verAddBottom += verticalTopOffset*2;
					break;

				// In the example above, CENTER trims 75 from top and bottom, giving a 300x150
				// destination.
				case CENTER:
					verAddTop += verticalTopOffset;
					verAddBottom += verticalTopOffset;
					break;

				case BOTTOM:
					verAddTop += verticalTopOffset*2;
					break;
			}

			switch( horizontalAlign ){
				case LEFT:
					horAddRight += horizontalLeftOffset*2;
					break;

				case CENTER:
					horAddLeft += horizontalLeftOffset;
					horAddRight += horizontalLeftOffset;
					break;

				case RIGHT  :
					horAddLeft += horizontalLeftOffset*2;
					break;

			}


			bounds.left += horAddLeft;
			bounds.top += verAddTop;
			bounds.right -= horAddRight;
			bounds.bottom -= verAddBottom;

			parent.drawBitmap( image, src, bounds, null );
		}
	}

	public Bitmap getImage(){
		return image;
	}

	public void setImage( Bitmap image ){
		if( image != null ){
			// The stored image is an ARGB_4444 mutable copy, so recycle() frees only this copy and
			// never the caller's bitmap; the copy it replaces is freed the same way.
			Bitmap old = this.image;
			applyImage( this.image = image.copy( Bitmap.Config.ARGB_4444, true ), true );
			if( old != null ){
				old.recycle();
			}
		}
	}

	@Override
	public void recycle(){
		super.recycle();
		synchronized( this ) {
			// Nulled after recycling so a later draw returns early instead of drawing a recycled
			// bitmap.
			if( image != null ){
				image.recycle();
				image = null;
			}
		}
	}
}
