/*
 * Exercises GlBaseView under Robolectric: one-finger turning and panning, two-finger zoom, a
 * tracking listener, coalesced render requests, surface-change callbacks, and key and text input.
 * The proxy GL10 appends every GL method name to calls, and the surface test's listeners append to
 * the same list, so GL calls and callbacks appear there in the order they happened. CountingShadow
 * replaces GLSurfaceView.requestRender only in the test that names it in @Config, and counts the
 * requests that get past the view. touch builds multi-pointer events so that gestures can be
 * played back with exact pixel numbers.
 */
package net.jallanor.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;

import render.SurfaceChangeListener;
import tracking.TrackingMode;

@RunWith(RobolectricTestRunner.class)
public class GlBaseViewTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Every GL call is recorded by its method name and does nothing else.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                return null;
            });
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh view, created with
     * a null AttributeSet.
     */
    private final GlBaseView view = new GlBaseView(RuntimeEnvironment.getApplication(), null);

    /** Counts the render requests that reach GLSurfaceView. */
    @Implements(GLSurfaceView.class)
    public static class CountingShadow extends ShadowGLSurfaceView {
        int renderRequests;

        @Implementation
        protected void requestRender() {
            renderRequests++;
        }
    }

    /** A touch with one pointer per x, y pair. */
    private boolean touch(int action, float... xy) {
        // Coordinates come as x, y pairs, so pointer i takes xy[2i] and xy[2i+1] and gets id i;
        // with integer division, an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, with unit precision and touchscreen as the source; the
        // view's return value tells whether it handled the event.
        return view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void oneFingerSpinsOrPansAndTwoFingersZoom() {
        // The view is laid out at 400 by 800, and the traced numbers below depend on this size.
        view.layout(0, 0, 400, 800);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(touch(MotionEvent.ACTION_MOVE, 300, 100));
        // 200 px on the 400 px side turns 90 degrees about the y axis.
        assertEquals(1f, view.modelMatrix[8], 1e-5f);
        touch(MotionEvent.ACTION_UP, 300, 100);

        // The first drag rotated with the default mode; after this line a one-finger drag pans
        // instead.
        view.defaultTrackingMode = TrackingMode.TM_PAN;
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 50, 20);
        // By these numbers, a 50 by 20 px drag moves the pan by -5 and 2: a tenth of the pixels,
        // with x reversed.
        assertEquals(-5f, view.panX, 1e-5f);
        assertEquals(2f, view.panY, 1e-5f);
        touch(MotionEvent.ACTION_UP, 50, 20);

        // The pointer index goes in the action's index bits, so this action says that pointer 1
        // went down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(secondDown, 0, 0, 100, 0);
        touch(MotionEvent.ACTION_MOVE, 0, 0, 600, 0);
        // The finger spread grows from 100 to 600 px, and zoom must reach 20 from 10, the value
        // the next test finds after no zoom.
        assertEquals(20f, view.zoom, 1e-3f);
    }

    @Test
    public void liftingAFingerStopsTrackingAndAListenerTakesTheDeltas() {
        List<String> told = new ArrayList<>();
        // With a listener set, the drag deltas go to it, and the view's matrix and zoom stay as
        // they were, as the last two asserts expect.
        view.setOnTrackingListener(new GlBaseView.TrackingListener() {
            public void onZoom(float value) {
                told.add("zoom " + value);
            }

            public void onRotate(float x, float y) {
                told.add("rotate " + x + "," + y);
            }
        });
        view.layout(0, 0, 400, 800);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 30, 40);
        // Lifting the only finger with ACTION_POINTER_UP must end tracking, so the following move
        // is not reported.
        touch(MotionEvent.ACTION_POINTER_UP, 30, 40);
        assertEquals(TrackingMode.TM_NONE, view.getTrackingMode());
        touch(MotionEvent.ACTION_MOVE, 90, 90);

        // Only the 30, 40 drag is reported; the move after lifting adds nothing.
        assertEquals(List.of("rotate 30.0,40.0"), told);
        assertEquals(1f, view.modelMatrix[0], 0f);
        assertEquals(10f, view.zoom, 0f);
    }

    @Test
    @Config(shadows = CountingShadow.class)
    public void renderRequestsBetweenFramesAreCoalesced() {
        // Shadow.extract returns the CountingShadow that Robolectric attached to this view.
        CountingShadow shadow = Shadow.extract(view);
        view.requestRender();
        view.requestRender();
        // The second request is swallowed: once a request is pending, the view passes no more on
        // until a frame is drawn.
        assertEquals(1, shadow.renderRequests);

        // Drawing a frame clears the pending request, so the next request reaches GLSurfaceView
        // again.
        view.onDrawFrame(gl);
        view.requestRender();
        assertEquals(2, shadow.renderRequests);
    }

    @Test
    public void surfaceChangesReachListenersAndSetUpRunsOnce() {
        SurfaceChangeListener listener = (g, width, height) -> calls.add(width + "x" + height);
        view.setOnSurfaceChangeListener(listener);
        // The same listener is registered twice, yet the expected list holds one size entry per
        // change, so a duplicate registration is not called twice.
        view.setOnSurfaceChangeListener(listener);
        view.setOnEventListener(g -> calls.add("setUp"));

        view.onSurfaceChanged(gl, 640, 480);
        view.onSurfaceChanged(gl, 320, 240);

        // For each change the order is glViewport, then the surface listeners; setUp comes only
        // after the first change and is not repeated.
        assertEquals(List.of("glViewport", "640x480", "setUp", "glViewport", "320x240"), calls);
        // The view keeps the GL10 it was last handed in onSurfaceChanged.
        assertSame(gl, view.getGL10());
    }

    @Test
    public void shiftIsTrackedAndCommittedTextClearsComposing() {
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)));
        assertTrue(view.shiftHeld);
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT)));
        assertFalse(view.shiftHeld);
        // KEYCODE_A is not consumed, so the view returns false and the key can go on to other
        // handlers.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        InputConnection connection = view.onCreateInputConnection(new EditorInfo());
        // Each call returns the same connection, so composing state carries over between calls.
        assertSame(connection, view.onCreateInputConnection(new EditorInfo()));
        connection.setComposingText("he", 1);
        assertTrue(connection.commitText("hello", 1));
        // The cast expects a GlBaseView.GlInputConnection; committing "hello" replaces the
        // composing "he" and leaves composingText null.
        assertNull(((GlBaseView.GlInputConnection) connection).composingText);
    }
}
