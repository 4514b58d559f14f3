/*
 * A single-method interface, so a lambda taking the GL10 can implement it.
 */
package render;

import javax.microedition.khronos.opengles.GL10;

/**
 * Told once, when the GL surface is first set up.
 */
public interface EventListener {
    void onSetUp(GL10 gl);
}
