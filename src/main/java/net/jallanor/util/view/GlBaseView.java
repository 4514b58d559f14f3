/*
 * Draws an OpenGL ES 1.x scene and turns touch, key and soft-keyboard input into changes to it,
 * acting as its own renderer and gesture listener. Calls to requestRender are merged through the
 * renderRequested flag. On the GL thread, onDrawFrame clears that flag, runs whatever GlTasks are
 * in pendingTasks, then clears the screen and draws the layers in list order. Touches go to the
 * gesture detector first, then to the layers from last to first, and only then drive the pan, zoom
 * or spin state that updates zoom, panX, panY and modelMatrix or is passed to a TrackingListener.
 * onSurfaceChanged stores the GL handle and size, notifies the surface listeners and then runs the
 * one-time set-up.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import render.EventListener;
import render.Layer;
import render.SurfaceChangeListener;
import tracking.TrackingMode;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlBaseView extends GLSurfaceView implements GestureDetector.OnGestureListener,GLSurfaceView.Renderer {


    /**
     * A unit of GL work; runPendingTasks runs it at the start of a frame, on the rendering thread,
     * with the GL10 stored by onSurfaceChanged.
     */
    public interface GlTask {
        public void execute(GL10 gl);
    }

    /**
     * Called from onDrawFrame on the GL thread after every layer has drawn, and only on frames
     * where renderState is 0.
     */
    public interface DrawCompleteListener {
        void onDrawComplete();
    }

    /**
     * When set, updateTracking passes zoom and spin changes here instead of changing zoom and
     * modelMatrix itself; panning is still applied to panX and panY.
     */
    public interface TrackingListener {
        public void onZoom(float value); ///< value is the amount of change since the last time this event was sent.
        public void onRotate(float x, float y); ///< x & y are the offsets of the last mouse position to the current
    }

    boolean renderModeSet = false; ///< Was the render mode set manually (if so then it won't be set in onSurfaceCreated()
    boolean renderRequested = false; ///< is set to true when requestRender() is called and false when on render pass.
    /**
     * Keyed by Integer, so a second task with the same key replaces the first before it runs;
     * runPendingTasks swaps this map out under the lock on this view.
     */
    private HashMap<Integer,GlTask> pendingTasks = new HashMap<>();
    /**
     * Set by onSurfaceChanged; until then it is null, and onTouchEvent passes that null to the
     * layers.
     */
    GL10 gl;
    /**
     * Surface size from onSurfaceChanged, passed to each layer's touch handler.
     */
    int width;
    int height;
    DrawCompleteListener drawCompleteListener;

    /**
     * Clear colour applied by glClearColor in onDrawFrame after that frame's glClear, so a change
     * first shows on the following frame.
     */
    float clearRed = 0f;
    float clearGreen = 0f;
    float clearBlue = 0f;
    float clearAlpha = 1f;
    /**
     * Layers are drawn only while this is 0; otherwise a frame still runs pending tasks and the
     * re-render check.
     */
    Integer renderState = 0;

    private HashMap<Integer,SurfaceChangeListener> surfaceListeners = new HashMap<>();
    /**
     * Drawn in index order and offered touches in reverse order, so the last layer added draws
     * last and sees touches first.
     */
    private ArrayList<Layer> layers = new ArrayList<>();

    boolean setUpDone = false;
    /**
     * Current drag mode; TM_NONE makes updateTracking store the point but change nothing.
     */
    private TrackingMode trackingMode = TrackingMode.TM_NONE;
    /**
     * Previous pointer position, or the negated finger distance during a pinch, from which
     * updateTracking takes its deltas.
     */
    private float lastX;
    private float lastY;
    private EventListener eventListener;
    /**
     * Mode started by a one-finger touch; initView sets it to TM_SPIN.
     */
    public TrackingMode defaultTrackingMode;

    /**
     * Column-major 4x4 matrix holding the accumulated spin; the two scratch arrays below let
     * updateTracking rotate it without allocating on every move.
     */
    public float[] modelMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] tempMatrix = new float[16];

    /**
     * Scale factor, 10 after resetTransform; pan deltas are divided by it, so at higher zoom the
     * same drag pans less.
     */
    public float zoom;
    public float panX;
    public float panY;

    private TrackingListener trackingListener;

    private GestureDetector gd; ///< gesture detector for handling common gestures
    Handler handler = new Handler();
    private InputMethodManager imm;


    /**
     * Inflation constructor; all set-up happens here, before the surface exists.
     */
    public GlBaseView(android.content.Context context,android.util.AttributeSet attribs) {
        super(context, attribs);
        initView(context);
    }


    /**
     * Swapping the map under the lock lets other threads add tasks while these run outside the
     * lock, with later additions landing in the next frame. HashMap order is unspecified, so tasks
     * must not depend on running in a given order.
     */
    private void runPendingTasks() {
        HashMap<Integer,GlTask> tasks;
        synchronized (this) {
            tasks = pendingTasks;
            pendingTasks = new HashMap<>();
        }
        if( 0 != tasks.size() ) {
            for( GlTask task : tasks.values() )
                task.execute(gl);
        }
        tasks.clear();
    }


    /**
     * Takes focus so key events reach onKeyDown and onKeyUp, forces the soft keyboard to show, and
     * sets this view as its own renderer.
     */
    private void initView(android.content.Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        defaultTrackingMode = TrackingMode.TM_SPIN;
        setRenderer(this);


        // Setup Gesture Detector...
        gd = new GestureDetector(context, this);

        // Starts with zoom 10 and an identity model matrix.
        resetTransform();
    }


    /**
     * Start tracking (e.g. when clicking left button on mouse).
     */
    public void startTracking(float x,float y,TrackingMode type) {
        // Storing the start point makes the first updateTracking delta relative to where the touch
        // began.
        trackingMode = type;
        lastX = x;
        lastY = y;
    }


    /**
     * Example pan at zoom 10: a drag 50 px right and 20 px down gives panX -= 5 and panY += 2,
     * with Y flipped because screen y grows downward. Zoom multiplies by 2 to the power of -deltaY
     * times 0.002, so each 500 px of deltaY halves or doubles it.
     */
    public void updateTracking(float x,float y) {
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        lastX = x;
        lastY = y;
        // A move of zero length returns here, so listeners never get zero offsets and no rotation
        // is built around a zero axis.
        if( 0 == deltaX && 0 == deltaY )
            return;

        switch( trackingMode ) {
        case TM_PAN:
            panX -= deltaX / zoom;
            panY += deltaY / zoom;
            break;
        case TM_ZOOM:
            if( null != trackingListener )
                trackingListener.onZoom(-deltaY);
            else
                zoom *= (float) Math.pow(2,-deltaY * 0.002);
            break;
        case TM_SPIN:
            // 180 degrees for a drag as long as the shorter side; on a 1080x1920 surface a 540 px
            // drag gives 90 degrees, about the axis (deltaY, deltaX, 0) that lies in the screen
            // plane at right angles to the drag.
            float angle = (float) (180 * Math.sqrt( deltaX * deltaX + deltaY * deltaY) / (getWidth() < getHeight() ? getWidth() : getHeight()));
            if( null != trackingListener )
                trackingListener.onRotate(deltaX,deltaY);
            else {
                Matrix.setRotateM(rotationMatrix, 0, angle, deltaY, deltaX, 0);
                // The new rotation goes on the left, so it turns the model about screen axes
                // rather than its own; multiplyMM's output must not overlap its inputs, hence
                // tempMatrix and the copy back.
                Matrix.multiplyMM(tempMatrix, 0, rotationMatrix, 0, modelMatrix, 0);
                System.arraycopy(tempMatrix, 0, modelMatrix, 0, modelMatrix.length);
            }
            break;
        default:
            break;
        }
    }


    /**
     * Stop tracking (e.g. when releasing left button on mouse).
     */
    public void stopTracking() {
        // Later moves are ignored until startTracking sets a mode again.
        trackingMode = TrackingMode.TM_NONE;
    }


    /**
     * Only the first call since the last frame reaches GLSurfaceView; later calls just set the
     * flag, which onDrawFrame checks at the end of a frame to queue another render.
     */
    @Override
    public void requestRender() {
        boolean alreadyRequested;
        synchronized (this) {
            // If we already requested a render then we'll be doing it very soon, so nothing to do.
            alreadyRequested = renderRequested;
            renderRequested = true;
        }
        if( !alreadyRequested )
            super.requestRender();
    }


    public GL10 getGL10() { return gl; }
    public TrackingMode getTrackingMode() { return trackingMode; }


    public void setOnDrawCompleteListener(DrawCompleteListener listener) {
        drawCompleteListener = listener;
    }


    /**
     * Sets the listener that is called once, when the surface is first set up.
     */
    public void setOnEventListener(EventListener listener) { eventListener = listener; }


    /**
     * Adds a listener for surface changes, keyed by its hash code.
     * @param listener listener for surface events.
     */
    public void setOnSurfaceChangeListener(SurfaceChangeListener listener) {
        // Keyed by hashCode, so adding the same listener twice keeps one entry, and two listeners
        // with equal hash codes replace each other.
        surfaceListeners.put(listener.hashCode(),listener);
    }


    /**
     * Listener for user interface events such as rotate and zoom.
     */
    public void setOnTrackingListener(TrackingListener listener) {
        trackingListener = listener;
    }


    /**
     * panX and panY are left as they are.
     */
    public void resetTransform() {
        zoom = 10.0f;
        Matrix.setIdentityM(modelMatrix,0);
    }


    /**
     * Runs on the GL thread from onSurfaceChanged; setUpDone becomes true even without a listener,
     * so an eventListener set after the first surface change never gets onSetUp.
     */
    public void setUp(GL10 gl) {
        // Only done once, on the first surface change...
        if( !setUpDone ) {
            if( null != eventListener ) {
                eventListener.onSetUp(gl);
            }
            setUpDone = true;
        }
    }


    /**
     * Returning false leaves down events to the layers and the tracking code in onTouchEvent.
     */
    @Override
    public boolean onDown(android.view.MotionEvent event) { return false; }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // Clearing the flag first means requestRender calls made while this frame runs set it
            // again and are caught by the check at the end.
            renderRequested = false;
        }
        // Tasks run before drawing, so their GL changes affect this frame.
        runPendingTasks(); // do any pending tasks we have...

        if( 0 == renderState ) {

            gl.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
            gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);

            for (int i = 0; i < layers.size(); i++) {
                layers.get(i).draw(gl);
            }

            // Reading the field once means a listener changed from another thread between the null
            // check and the call cannot cause a null dereference.
            DrawCompleteListener listener = drawCompleteListener;
            if (null != listener)
                listener.onDrawComplete();
        }
        synchronized (this) {
            // If the render was requested while we were running then we have a new frame to display...
            if( renderRequested ) {
                // In RENDERMODE_WHEN_DIRTY another frame needs another requestRender; posting it
                // to the GL thread schedules it after this frame ends.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderRequested = false; // set it to false in the GL thread just to be safe.
                        requestRender();
                    }
                });
            }
        }
    }

    @Override
    public boolean onFling(android.view.MotionEvent e1,android.view.MotionEvent e2, float velocityX, float velocityY) { return false; }
    /**
     * Created on the first onCreateInputConnection call and returned on every later one.
     */
    GlInputConnection inputConnection;


    /**
     * Only the shift keys are consumed here; every other key, the Ctrl-letter and arrow keys
     * included, goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_C:
            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_V:
            case KeyEvent.KEYCODE_X:
            case KeyEvent.KEYCODE_Z:
                boolean ctrlIsPressed = 0 != (event.getMetaState() & KeyEvent.META_CTRL_ON);
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                // shiftHeld records that shift is down from this press until onKeyUp sees its
                // release.
                shiftHeld = true;
                consumed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (shiftHeld) {

                    android.view.KeyEvent ke = new android.view.KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
                            event.getKeyCode(), event.getRepeatCount(), event.getMetaState()|KeyEvent.META_SHIFT_ON, event.getDeviceId(), event.getScanCode(),
                            event.getFlags(), event.getSource());
                }
                break;
            default:
                break;
        }
        return consumed ? consumed : super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing either shift key clears shiftHeld, whichever one was pressed.
        boolean consumed = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                shiftHeld = false;
                consumed = true;
                break;
        }
        return consumed ? consumed : super.onKeyUp(keyCode, event);
    }

    boolean shiftHeld = false;

    @Override
    public void onLongPress(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
    }


    @Override
    public boolean onScroll(android.view.MotionEvent e1,android.view.MotionEvent e2, float distanceX, float distanceY) { return false; }
    @Override
    public void onShowPress(android.view.MotionEvent e) { }
    @Override
    public boolean onSingleTapUp(android.view.MotionEvent e) { return false; }


    /**
     * Called on the GL thread; surface listeners hear about the new size before the first-change
     * onSetUp runs.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored for runPendingTasks and for the layer touch handlers.
        this.gl = gl;
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, width, height);
        for (SurfaceChangeListener listener : surfaceListeners.values())
            listener.onSurfaceChanged(gl,width,height);
        setUp(gl);
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0,0,0,1.0f);
        gl.glClearDepthf(1.0f);

        // In when-dirty mode a frame is drawn only after requestRender, which is why the touch
        // code calls it after each move.
        if( !renderModeSet ) // if this wasn't already set by subclass...
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        gl.glEnable(GLES10.GL_DEPTH_TEST);
        // With LEQUAL, a fragment at the same depth as one already drawn still passes, so a later
        // layer can paint over an earlier one at equal depth.
        gl.glDepthFunc(GLES10.GL_LEQUAL);
        gl.glDepthMask(true);

        // Disable culling...
        gl.glDisable(GLES10.GL_CULL_FACE);
        gl.glEnable(GLES10.GL_NORMALIZE);
        gl.glDisable(GLES10.GL_POLYGON_OFFSET_FILL);

        // The offset values are set while fill offset is disabled, so they take effect only where
        // a layer enables GL_POLYGON_OFFSET_FILL.
        gl.glPolygonOffset(1.0f, 1.0f);

        gl.glDisable(GLES10.GL_LIGHTING);
        gl.glDisable(GLES10.GL_COLOR_MATERIAL);
        gl.glDisable(GLES10.GL_BLEND);
        gl.glDisable(GLES10.GL_POINT_SMOOTH);
        gl.glDisable(GLES10.GL_LINE_SMOOTH);
        gl.glShadeModel(GLES10.GL_SMOOTH);
    }


    /**
     * Events pass to the gesture detector, then to the layers from last to first, and only then
     * drive tracking; any true result stops the chain.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized ( this ) {

        }

        if( gd.onTouchEvent(event) == true )
            return true;

        // Still null before the first onSurfaceChanged.
        GL10 gl = getGL10();
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).onTouch(gl, event, width, height))
                return true;
        }

        // Handle touches
        int action = event.getAction();
        int count = event.getPointerCount();
        float x = event.getX();
        float y = event.getY();
        // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {

        // Lifting any finger ends tracking, and the fingers still down do nothing until a new down
        // event starts tracking again.
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            stopTracking();
            break;
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            // One finger starts the default mode at its position; a second finger switches to
            // zoom, storing the negated distance between the fingers as both coordinates.
            if (1 == count)
                startTracking(x, y, defaultTrackingMode);
            else if (2 == count) {
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                float deltaX = x2 - x;
                float deltaY = y2 - y;
                float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                startTracking(-distance, -distance, TrackingMode.TM_ZOOM);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Pinch example: the distance grows from 100 to 600, so the value goes from -100 to
            // -600 and deltaY is -500, which doubles zoom; spreading the fingers zooms in.
            if (2 == count && TrackingMode.TM_ZOOM == getTrackingMode()) {
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                float deltaX = x2 - x;
                float deltaY = y2 - y;
                float distance = -(float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                updateTracking(distance, distance);
            } else
                updateTracking(x, y);
            // Requested on every move, relying on requestRender's merging.
            requestRender();
            break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }


    // -----------------------------------------------------------------------------------------------------------------
    // InputConnection
    // -----------------------------------------------------------------------------------------------------------------
    private String lastCommittedText ="";
    /**
     * Last composing text, updated only when it arrives as a SpannableString.
     */
    private SpannableString composingSpan = new SpannableString("");



    /**
     * The throwaway EditText only fills outAttrs with its default editor settings; its connection
     * is discarded and this view's own connection is returned instead.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        EditText et = new EditText(getContext());
        InputConnection ic = et.onCreateInputConnection(outAttrs);

        if( null == inputConnection )
            inputConnection = new GlInputConnection(this,true);


        return inputConnection;
    }


    /**
     * BaseInputConnection in full-editor mode; most overrides pass straight to the superclass,
     * while the commit and composing calls also record text in the outer view's fields.
     */
    public class GlInputConnection extends BaseInputConnection {
        GlBaseView owner;

        public GlInputConnection(GlBaseView view, boolean fullEditor) {
            super(view, fullEditor);
            owner = view;
        }


        /**
         * Set true by setComposingText or reportFullscreenMode and cleared by finishComposingText.
         */
        boolean composingActive = false;
        CharSequence composingText;

        @Override
        public boolean beginBatchEdit() {
            return super.beginBatchEdit();
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return super.clearMetaKeyStates(states);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            return super.commitCompletion(text);
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return super.commitCorrection(correctionInfo);
        }

        /**
         * Remembers the committed text and clears the composing text.
         */
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // The superclass runs first, then the text is kept as a String in the outer view.
            boolean rval = super.commitText(text, newCursorPosition);
            lastCommittedText = text.toString();
            composingText = null;
            return rval;
        }

        /**
         * Deletions are swallowed and always reported as done.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Nothing is deleted, yet the method still reports success.
            return true;
        }

        @Override
        public boolean endBatchEdit() {
            return super.endBatchEdit();
        }

        @Override
        public boolean finishComposingText() {
            composingActive = false;
            composingText = null;
            return super.finishComposingText();
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            return super.getCursorCapsMode(reqModes);
        }


        /**
         * Returns a new empty editable, so no text is kept here.
         */
        @Override
        public Editable getEditable() {
            // Each call returns a fresh empty buffer, so the superclass's editing methods never
            // build up text across calls.
            return new SpannableStringBuilder();
        }


        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            return super.getExtractedText(request, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            return super.getSelectedText(flags);
        }


        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            return super.getTextAfterCursor(n, flags);
        }


        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            return super.getTextBeforeCursor(n, flags);
        }


        @Override
        public boolean performContextMenuAction(int id){
            return super.performContextMenuAction(id);
        }

        @Override
        public boolean performEditorAction(int actionCode) {
            return super.performEditorAction(actionCode);
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return super.performPrivateCommand(action, data);
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            // Entering or leaving fullscreen also marks composing as active.
            composingActive = true;
            return super.reportFullscreenMode(enabled);
        }


        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            return super.setComposingRegion(start, end);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            boolean rval = super.setComposingText(text, newCursorPosition );
            // Other CharSequence types leave composingSpan unchanged, though composingText is
            // still updated.
            if( text instanceof SpannableString )
                composingSpan = (SpannableString)text;
            composingText = text;
            composingActive = true;
            return rval;
        }

        @Override
        public boolean setSelection(int start, int end) {
            return super.setSelection(start, end);
        }
    }

}
