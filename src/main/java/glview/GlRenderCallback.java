package glview;

import javax.microedition.khronos.opengles.GL10;

/**
 * Told when the GL surface is created.
 */
public interface GlRenderCallback {
    void onGlCreated(GL10 gl);
}
