/*
 * A bare Widget subclass whose constructor only calls the Widget constructor.
 */
package layer;

import android.content.Context;

import widget.Widget;

/**
 * Root widget of a NoteBaseView's widget tree; the layers are its children.
 */
public class LayerRoot extends Widget {
	public LayerRoot(Context context) {
		super();
	}
}
