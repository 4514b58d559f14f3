/*
 * Two methods, so it cannot be a lambda target. Each layer both draws with the GL10 and may claim
 * touches.
 */
package render;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * One drawing layer of a GL view.
 */
public interface Layer {
    void draw(GL10 gl);

    /**
     * Returns true to claim the touch; width and height are the surface's.
     */
    boolean onTouch(GL10 gl, MotionEvent event, int width, int height);
}
