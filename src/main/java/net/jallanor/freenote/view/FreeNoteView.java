/*
 * Drawing surface with three bitmap layers, indexed by LayerType ordinal, for placed images, brush
 * strokes and pen strokes. In EDIT mode touches go to the selected drawing tool, which draws
 * straight into a layer canvas obtained from getCanvas and asks for a redraw; in TOOL mode they go
 * to the widget under the finger. saveNote writes each image item and the brush and pen layers as
 * separate PNGs recorded in a NoteData, and loadNote rebuilds the layers from such a record. The
 * whole composite can also be captured as one PNG, at full size or scaled. onInit creates the
 * layers and tools, so it must run before either is used.
 */
package net.jallanor.freenote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import base.NoteBaseView;
import item.NoteItem;
import item.NoteItem.ItemCallback;
import item.NoteItem.ItemFilter;
import layer.LayerRoot;
import note.NoteData;
import note.TouchTool;
import log.Logger;
import widget.BitmapWidget;
import widget.Widget;

public class FreeNoteView  extends NoteBaseView {
	/**
	 * The array index of each layer is its ordinal, and the layers are added to the root widget in
	 * this order.
	 */
	public enum LayerType {
		Image, Brush, Pen,
	}

	public static enum DrawType {
		Pen, Brush, Erase,
	}

	public enum EditMode {
		FILE, EDIT, TOOL,
	};

	private BitmapWidget[] layers;
	private LayerRoot layerRoot;

	private PenTool penTool;
	private BrushTool brushTool;
	private EraseTool eraseTool;
	
	private TouchTool currentTool;
	
	/**
	 * Starts in EDIT, so touches reach currentTool until setMode changes the mode.
	 */
	private EditMode mode = EditMode.EDIT;
	
	/**
	 * The widget found on the latest down in TOOL mode; it is fed the later move and up events and
	 * is null when no drag is running.
	 */
	private Widget activeItem = null;
    
	public FreeNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Renders the view into a new ARGB bitmap of its current size, starting from fully transparent
	 * pixels.
	 */
	private Bitmap captureBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.TRANSPARENT, Mode.CLEAR);

        draw(canvas);

        return bitmap;
	}

	/**
	 * With a null filename, the name is the second-resolution stamp followed by the millisecond
	 * count, counted on past names already in the folder, since one save writes several files
	 * within a millisecond. Any exception is printed, and null is returned when nothing was
	 * written.
	 */
	private String saveBitmap(Bitmap bitmap, String path, String filename) {
		try {

			long timems = Calendar.getInstance().getTimeInMillis();
			if(filename == null) {
				Date date = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
				do {
					filename = df.format(date) + timems++ + ".png";
				} while(new File(path, filename).exists());
			}

			File file = new File(path, filename);

			FileOutputStream out = new FileOutputStream(file);

			bitmap.compress(CompressFormat.PNG, 100, out);
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return filename;
	}

	/**
	 * Wraps the bitmap in a NoteItem whose filter accepts everything, hands the callback to the
	 * item and adds the item to the Image layer.
	 */
	public void insertImage(Bitmap image, ItemCallback cb) {
		ItemFilter acceptAll = new ItemFilter() {
			@Override
			public boolean accept() {
				return true;
			}
		};

		NoteItem item = new NoteItem(this, acceptAll);

		item.setImage(image);
		item.setCallback(cb);
		layers[LayerType.Image.ordinal()].addChild(item);

		redraw();
	}	
	
	@Override
	protected void onInit() {
		super.onInit();
		
		layerRoot = new LayerRoot(getContext());
		
		// One BitmapWidget per LayerType, labelled by index, so the Image layer is "No.0".
		layers = new BitmapWidget[LayerType.values().length];
		for(int i = 0; i < layers.length; i++) {
			layers[i] = new BitmapWidget();
			layers[i].label = "No." + i;
			getRootWidget().addChild(layers[i]);
		}
		
		penTool = new PenTool(this);
		brushTool = new BrushTool(this);
		eraseTool = new EraseTool(this);
		
		// Pen is the starting tool, so currentTool is set before any touch arrives.
		setDrawType(DrawType.Pen);
	}

	@Override
	protected void onBoundsChanged(int left, int top, int right, int bottom) {
		super.onBoundsChanged(left, top, right, bottom);
		for(int i = 0; i < layers.length; i++) {
			// Every layer spans from the origin to right and bottom, taking the new bounds as a
			// size measured from 0,0.
			layers[i].setBounds(0, 0, right, bottom);
		}
	}
	
	public PointF getCanvasSize() {
		return new PointF(getWidth(), getHeight());
	}

	
	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		boolean eaten = false;
		
		int action = event.getAction();
		int count = event.getPointerCount();
		
		// Coordinates of every pointer are copied, but the tools read only index 0.
		float[] xs = new float[count];
		float[] ys = new float[count];
		
		for(int i = 0; i < count; i++) {
			int pointerId = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		
		// In EDIT mode, the down, up and move actions go to the current tool and its result is
		// returned; any other action returns false. FILE, and any mode without a case, consumes
		// the touch and does nothing.
		switch(mode) {
		case EDIT: {
			int maskedAction = action & MotionEvent.ACTION_MASK;

			switch (maskedAction) {
			case MotionEvent.ACTION_DOWN: {
				eaten = currentTool.onDown(count, xs, ys);
				break;
			}
			case MotionEvent.ACTION_UP: {
				eaten = currentTool.onUp(count, xs, ys);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				eaten = currentTool.onMove(count, xs, ys);
				break;
			}
			}
			return eaten;
		}
		
		case TOOL: {
			int maskedAction = action & MotionEvent.ACTION_MASK;

			switch (maskedAction) {
			case MotionEvent.ACTION_DOWN: {
				// The target is looked up again for each new pointer, so a second finger replaces
				// the first as activeItem.
				activeItem = getRootWidget().findTouchTarget(event);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				activeItem = getRootWidget().findTouchTarget(event);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: {
				// The up event still reaches the held widget before the widget is released.
				if (activeItem != null) {
					activeItem.findTouchTarget(event);
				}

				activeItem = null;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (activeItem == null) {
					// nothing is being dragged, so there is nothing to redraw
					return true;
				}
				activeItem.findTouchTarget(event);
				break;
			}
			default:
				// Actions without a case return false and skip the redraw; handled ones reach the
				// redraw and return true.
				return eaten;
			}
			redraw();
			break;
		}
		
		default:
			break;
		}
			
		return true;
	}
	
	public void clearAll() {
		layers[LayerType.Image.ordinal()].clearChildren();
		// Stroke layers are wiped to transparency in place, while the Image layer drops all its
		// items.
		layers[LayerType.Brush.ordinal()].getCanvas().drawColor(Color.TRANSPARENT, Mode.CLEAR);
		layers[LayerType.Pen.ordinal()].getCanvas().drawColor(Color.TRANSPARENT, Mode.CLEAR);
		refresh();
	}
	
	public void removeItem(NoteItem item) {
		layers[LayerType.Image.ordinal()].removeChild(item);
		redraw();
	}

	public void writePng(FileOutputStream out) {
		// Writes the composite at full view size; the stream is not closed here.
		captureBitmap().compress(CompressFormat.PNG, 100, out);
	}

	public void saveAsPng(String path, String filename) {
		// The name used for the file is not passed back to the caller.
		saveBitmap(captureBitmap(), path, filename);
	}
	
	/**
	 * Every tool receives the color, and the eraser ignores it.
	 */
	public void setColor(int color) {
		penTool.setColor(color);
		brushTool.setColor(color);
		eraseTool.setColor(color);
	}
	
	/**
	 * A type without a case leaves the current tool unchanged.
	 */
	public void setDrawType(DrawType type) {
		TouchTool tool = null;
		
		switch(type) {
		case Pen:
			tool = penTool;
			break;
		case Brush:
			tool = brushTool;
			break;
		case Erase:
			tool = eraseTool;
			break;
		default:
			return;
		}
		
		currentTool = tool;
	}
	
	public void setMode(EditMode mode) {
		this.mode = mode;
	}

	public void setStroke(float width) {
		penTool.setWidth(width);
		brushTool.setWidth(width);
		eraseTool.setWidth(width);
	}

	public void saveScaled(String path, String filename, int desiredWidth, int desiredHeight) {
		Bitmap bitmap = captureBitmap();

		// Only one desired dimension is used, and the other side follows the aspect ratio. A
		// 1080x1920 capture with a desired 540x960 is taller than wide, so scale = 960/1920 = 0.5
		// and the output is 540x960.
		double scale = 0.0d;

		// scale so that the longer side matches the desired size
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			scale = ((double) desiredWidth) / bitmap.getWidth();
		} else {
			scale = ((double) desiredHeight) / bitmap.getHeight();
		}

		// The cast truncates: a 1001x601 capture at 0.5 becomes 500x300.
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);

		saveBitmap(newBitmap, path, filename);
	}

	/**
	 * Returns the canvas of the layer widget for that type; the tools draw on it directly.
	 */
	public Canvas getCanvas(LayerType type) {
		return layers[type.ordinal()].getCanvas();
	}

	public void loadNote(String dirPath, final NoteData nd, ItemCallback cb) {
		ItemFilter acceptAll = new ItemFilter() {
			@Override
			public boolean accept() {
				return true;
			}
		};
		
		// Image items are cleared before anything is decoded, so a load replaces every existing
		// item.
		layers[LayerType.Image.ordinal()].clearChildren();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes with 4 bits per channel, half the memory of ARGB_8888.
		options.inPreferredConfig = Config.ARGB_4444;
		options.inPurgeable = true;
		
		Paint basePaint = new Paint();
		
		Bitmap bitmap = null;
		Bitmap bitmapPen = BitmapFactory.decodeFile(dirPath + File.separator + nd.penFile, options);
		Canvas canvas;

		{
			canvas = layers[LayerType.Pen.ordinal()].getCanvas();
			
			// Each layer is cleared first, so the loaded strokes replace the current ones instead
			// of adding to them. A layer file that can't be read leaves its layer empty.
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			
			if(bitmapPen != null) {
				// The saved layer is drawn unscaled at the origin.
				canvas.drawBitmap(bitmapPen, 0, 0, basePaint);
			}
		}
		
		Bitmap bitmapBrush = BitmapFactory.decodeFile(dirPath + File.separator + nd.brushFile, options);
		{
			canvas = layers[LayerType.Brush.ordinal()].getCanvas();
			
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			if(bitmapBrush != null) {
				canvas.drawBitmap(bitmapBrush, 0, 0, basePaint);
			}
		}
		

		// imageFiles and imageBounds are paired by index. An image that fails to decode is logged
		// and skipped, and its bounds go unused.
		for (int i = 0; i < nd.imageFiles.size(); i++) {
			String filename = nd.imageFiles.get(i); 

			bitmap = BitmapFactory.decodeFile(dirPath + File.separator + filename, options);

			if(bitmap != null) {
				NoteItem item = new NoteItem(this, acceptAll);
				item.setImage(bitmap);
				item.setBoundsRect(nd.imageBounds.get(i));
				item.setCallback(cb);
				layers[LayerType.Image.ordinal()].addChild(item);
			} else {
				Logger.log("ファイルの読み取り失敗");
			}
		}

		refresh();
		
		redraw();

	}
	
	
	public void moveItemBy(NoteItem item, int offset) {
        // The item and offset are handed to the Image layer's reorderChild, and then the view
        // redraws.
        layers[LayerType.Image.ordinal()].reorderChild(item, offset);
		redraw();
	}
	
	public void refresh() {
		redraw();
	}

	/**
	 * Writes every image item, then the brush layer, then the pen layer as separate PNGs with
	 * generated names. Every child of the Image layer must be a NoteItem. Bounds and file names
	 * are added at the same index so loadNote can pair them. Returns null when a file could not be
	 * written.
	 */
	public NoteData saveNote(String path) {
		NoteData nd = new NoteData();
		
		ArrayList<Widget> children = layers[LayerType.Image.ordinal()].getChildren();
		for (int i = 0; i < children.size(); i++) {
			NoteItem child = (NoteItem) children.get(i);
			nd.imageBounds.add(child.getBounds());
			
			// A failed write adds null here, keeping the index pairing with the bounds until the
			// check below.
			nd.imageFiles.add(saveBitmap(child.getImage(), path, null));
		}
		{
			Bitmap bitmap = layers[LayerType.Brush.ordinal()].getBitmap();
			
			nd.brushFile = saveBitmap(bitmap, path, null);
		}
		{
			Bitmap bitmap = layers[LayerType.Pen.ordinal()].getBitmap();
			
			nd.penFile = saveBitmap(bitmap, path, null);
		}

		// Any null name means at least one PNG was not written.
		if(nd.imageFiles.contains(null) || nd.brushFile == null || nd.penFile == null) {
			return null;
		}
		return nd;
	}


	
}
