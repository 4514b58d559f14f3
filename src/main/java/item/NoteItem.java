/*
 * Decides per touch whether this image moves. The filter is asked first. A down asks the callback
 * whether to drag and records the point. A move then shifts the item by whole-pixel steps. Any
 * other action ends the drag. Every touch the filter accepts returns true.
 */
package item;

import android.view.MotionEvent;

import base.NoteBaseView;
import widget.ImageWidget;

/**
 * An image on the canvas's Image layer. It takes the touches its filter accepts; its callback
 * says what a touch does, and a touch the callback lets drag moves the item.
 */
public class NoteItem extends ImageWidget {
	public interface ItemCallback {
		/**
		 * Called when a touch goes down on the item; true lets that touch drag it.
		 */
		boolean onItemTouched(NoteItem item);
	}

	public interface ItemFilter {
		boolean accept();
	}

	private final ItemFilter filter;
	private ItemCallback callback;
	private boolean dragging = false;
	private float lastX, lastY;

	public NoteItem(NoteBaseView view, ItemFilter filter) {
		super();
		this.filter = filter;
	}

	public void setCallback(ItemCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// A rejected touch returns false at once and leaves dragging and the last point as they
		// were.
		if (!filter.accept()) {
			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// With no callback set, dragging stays false, so the item never moves.
			dragging = callback != null && callback.onItemTouched(this);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// Whole pixels are moved and the rest carried, so slow drags still add up.
				int dx = (int) (event.getX() - lastX);
				int dy = (int) (event.getY() - lastY);
				shiftXAndLayout(dx);
				shiftYAndLayout(dy);
				// Example: lastX 10 and a move to 12.7 give dx 2, so lastX becomes 12 and the 0.7
				// is kept in the next delta. The int cast truncates toward zero, so -0.6 gives 0.
				lastX += dx;
				lastY += dy;
			}
			break;
		default:
			// Up, cancel, pointer-up and any other action all end the drag.
			dragging = false;
			break;
		}
		return true;
	}
}
