// Stand-in for the GL renderer's controller, which is not rebuilt here: it keeps the scene and
// the lifecycle state it is given, and draws nothing.
package gl;

import android.app.Activity;

import glview.GlRenderCallback;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.view.GlBaseView;

public class GlController {
    private GlScene scene;
    private boolean paused;
    private boolean released;

    public GlController(Activity activity, GlRenderCallback callback, GlBaseView view, GL10 gl) {
    }

    public void setScene(GlScene scene) {
        this.scene = scene;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        released = true;
        scene = null;
    }
}
