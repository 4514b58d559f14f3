/*
 * A tree of rectangular widgets that share one coordinate space. Every bounds change moves or
 * resizes a widget and carries down to its children, and each public change ends by calling
 * onBoundsChanged with the new left, top, width and height. Moves shift every descendant by the
 * same offset, while growth at the right or bottom edge passes only to children whose anchor is 1.
 * Drawing paints a widget before its children in list order, and touch handling walks the children
 * in reverse, so the last added child is treated as topmost.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

public class Widget {
	private int color;
	private Widget parent = null;
	/**
	 * Kept in absolute canvas coordinates: drawing and hit tests use it directly, and moves shift
	 * children by the same offset.
	 */
	private Rect bounds = new Rect(0, 0, 0, 0);
	private Paint paint = new Paint();
	private Rect padding = new Rect(0, 0, 0, 0);
	private int rightAnchor = 0;
	private int bottomAnchor = 0;
	/**
	 * Starts as a no-op, and setTouchListener replaces null with one, so getTouchListener never
	 * returns null.
	 */
	private TouchListener touchListener = new NoOpTouchListener();
	private WidgetListener listener;

	boolean clickable = false;
	boolean visible = true;

	private ArrayList<Widget> children = new ArrayList<Widget>();

	public Widget(){
		super();
		initDefaults();
	}

	/**
	 * Moves only the bottom edge; a child anchored at 1 grows by the same amount and reports its
	 * own bounds change, while other children keep their size.
	 */
	private void growBottom( int size ){
		bounds.bottom += size;

		synchronized( this ) {
			for( int i = 0; i < children.size(); i++ ){
				Widget w = children.get( i );
				if( w.getBottomAnchor() == 1 ){
					w.growBottomAndLayout( size );
				}
			}
		}
	}

	private void growRight( int size ){
		this.bounds.right += size;

		synchronized( this ) {
			for( int i = 0; i < children.size(); i++ ){
				Widget w = children.get( i );
				if( w.getRightAnchor() == 1 ){
					w.growRightAndLayout( size );
				}
			}
		}
	}

	/**
	 * Every child moves, anchored or not, so a subtree keeps its shape; each moved child also runs
	 * onBoundsChanged.
	 */
	private void shiftX( int offset ){
		this.bounds.right += offset;
		this.bounds.left += offset;

		synchronized( this ) {
			for( int i = 0; i < children.size(); i++ ){
				Widget w = children.get( i );
				w.shiftXAndLayout( offset );
			}
		}
	}

	private void shiftY( int offset ){
		this.bounds.bottom += offset;
		this.bounds.top += offset;

		synchronized( this ) {
			for( int i = 0; i < children.size(); i++ ){
				Widget w = children.get( i );
				w.shiftYAndLayout( offset );
			}
		}
	}

	private void resizeHeight( int height ){
		// Turns an absolute height into a change of the bottom edge; for example, height 50 with
		// top 20 and bottom 40 gives disp 30 and a new bottom of 70.
		int disp = height - ( bounds.bottom - bounds.top );
		growBottom( disp );
	}

	private void resizeWidth( int width ){
		int disp = width - ( bounds.right - bounds.left );
		growRight( disp );
	}

	private void moveLeft( int x ){
		shiftX( x - bounds.left );
	}

	private void moveTop( int y ){
		shiftY( y - bounds.top );
	}

	private void initDefaults(){
		setColor( Color.TRANSPARENT );
	}

	/**
	 * Finds the child by identity, removes it, and reinserts it offset places away, clamped to the
	 * ends: in [A, B, C], offset 5 for A gives [B, C, A] and offset -3 for C gives [C, A, B]. A
	 * widget not in the list changes nothing.
	 */
	public void reorderChild( Widget child, int offset ){
		int chIdx = 0;
		while( chIdx < children.size() ){
			if( children.get( chIdx ) == child )
				break;
			chIdx++;
		}

		if( chIdx < children.size() ){
			children.remove( chIdx );

			chIdx += offset;

			if( chIdx < 0 )
				chIdx = 0;

			if( chIdx < children.size() )
				children.add( chIdx, child );
			else
				children.add( child );
		}
	}

	protected void dispatchBoundsChanged(){
		Rect bounds = getBounds();
		int left = bounds.left;
		int top = bounds.top;
		int width  = bounds.right - left;
		int height = bounds.bottom - top;
		onBoundsChanged( left, top, width, height );
	}

	public void drawAll( Canvas parent ){
		// An invisible widget hides its whole subtree, children included.
		if( ! visible )
			return;

		int w = getWidth();
		int h = getHeight();

		// A widget with zero or negative size draws no background, but its children are still
		// drawn.
		if( w > 0 && h > 0 ){
			drawBackground( parent );
		}

		for( int i = 0; i < children.size(); i++ ){
			children.get( i ).drawAll( parent );
		}
	}

	public void drawBackground( Canvas parent ){
		if( color != Color.TRANSPARENT ){
			parent.drawRect( bounds, paint );
		}
	}

	public void dispatchTouch( Widget root, MotionEvent e ){
		ArrayList<Widget> snapshot;
		synchronized( this ) {
			// Children are copied under the lock, so the walk below is unaffected if the list
			// changes while handlers run.
			snapshot = (ArrayList<Widget>)children.clone();
		}

		// Every child gets the event, last added first, whether or not an earlier one handled it.
		for( int i = snapshot.size()-1; i >= 0; i-- ){
			snapshot.get( i ).dispatchTouch( root, e );
		}

		// The widget passed as root is never sent the event itself; only its clickable
		// descendants are.
		if( root != this && clickable ){
			float x = e.getX();
			float y = e.getY();

			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			if( bounds.left < x
					&& x < bounds.right
					&& bounds.top < y
					&& y < bounds.bottom ){
				getTouchListener().onTouch( e );
			}
		}
	}

	protected void onBoundsChanged( int left, int top, int width, int height ){
	}

	public Widget findTouchTarget( MotionEvent e ){
		ArrayList<Widget> snapshot;
		synchronized( this ) {
			snapshot = (ArrayList<Widget>)children.clone();
		}

		Widget target = null;
		// The first child, walking back from the last added, that yields a target wins, and the
		// rest are not asked.
		for( int i = snapshot.size()-1; i >= 0; i-- ){
			target = snapshot.get(i).findTouchTarget(e);
			if( target != null ){
				break;
			}
		}

		if( target == null ){
			float x = e.getX();
			float y = e.getY();

			if( bounds.left < x
					&& x < bounds.right
					&& bounds.top < y
					&& y < bounds.bottom ){

				// The widget is chosen only if its listener accepts the event, so a widget with
				// the no-op listener is never returned.
				if( getTouchListener().onTouch( e ) ){
					target = this;
				}
			}
		}

		return target;
	}

	public void removeChild( Widget widget ){
		widget.parent = null;
		children.remove( widget );
	}

	public void setColor( int color ){
		this.color = color;
		paint.setColor( color );
	}

	public void setHeight( int height ){
		resizeHeight( height );
		dispatchBoundsChanged();
	}

	public void setTouchListener( TouchListener t ){
		if( t == null ){ t = new NoOpTouchListener(); }
		touchListener = t;
	}

	public void setBounds( int left, int top, int width, int height ){
		// Moves come before resizes, and a shift keeps width and height, so the resize deltas are
		// measured from the moved rectangle. From bounds 0,0,0,0, setBounds(10, 20, 100, 50) gives
		// left 10, top 20, right 110 and bottom 70.
		moveLeft(left);
		moveTop(top);
		resizeWidth(width);
		resizeHeight(height);
		dispatchBoundsChanged();
	}

	public void setBoundsRect( Rect bounds ){
		int left = bounds.left;
		int top = bounds.top;
		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;
		setBounds( left, top, width, height );
	}

	public void setListener( WidgetListener l ){
		listener = l;
	}

	public void setWidth( int width ){
		resizeWidth( width );
		dispatchBoundsChanged();
	}

	public void addChild( Widget w ){
		children.add( w );
		// The child's parent link is set here and cleared by removeChild and clearChildren.
		w.parent = this;
	}

	public void growBottomAndLayout( int size ){
		growBottom( size );
		dispatchBoundsChanged();
	}

	public void growRightAndLayout( int size ){
		growRight( size );
		dispatchBoundsChanged();
	}

	public void shiftXAndLayout( int offset ){
		shiftX( offset );
		dispatchBoundsChanged();
	}

	public void shiftYAndLayout( int offset ){
		shiftY( offset );
		dispatchBoundsChanged();
	}

	public void clearChildren(){
		// Each child is recycled and detached before the list is emptied.
		for( int i = 0; i < children.size(); i++ ){
			children.get(i).recycle();
			children.get(i).parent = null;
		}
		children.clear();
	}

	public void recycle(){
	}

	public ArrayList<Widget> getChildren(){
		return children;
	}

	public int getHeight(){
		return bounds.bottom - bounds.top;
	}

	public int getBottomAnchor(){
		return bottomAnchor;
	}

	public int getRightAnchor(){
		return rightAnchor;
	}

	public TouchListener getTouchListener(){
		return touchListener;
	}

	public Rect getBounds(){
		// Returns a copy, so changing it does not move the widget.
		return new Rect( bounds );
	}

	public int getWidth(){
		return bounds.right - bounds.left;
	}

	public int getLeft(){
		return bounds.left;
	}

	public int getTop(){
		return bounds.top;
	}

	/**
	 * Default listener that accepts no touch.
	 */
	class NoOpTouchListener implements TouchListener {
		@Override
		public boolean onTouch( MotionEvent event ){
			return false;
		}
	}
}
