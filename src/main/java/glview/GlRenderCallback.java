/*
 * Single-method hook through which a GL view passes its GL10 handle.
 */
package glview;

import javax.microedition.khronos.opengles.GL10;

/**
 * Told once the GL surface is set up, after its first size change.
 */
public interface GlRenderCallback {
    void onGlCreated(GL10 gl);
}
