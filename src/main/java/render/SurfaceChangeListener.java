/*
 * A single-method interface. The library example sets it with a lambda that prints the size.
 */
package render;

import javax.microedition.khronos.opengles.GL10;

/**
 * Told of each GL surface size change, on the GL thread.
 */
public interface SurfaceChangeListener {
    void onSurfaceChanged(GL10 gl, int width, int height);
}
