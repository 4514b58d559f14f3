/*
 * A Screen that builds a GlController once its GlBaseView reports its first GL set-up. It then
 * forwards pause, resume and destroy to that controller. Subclasses supply the content by
 * overriding createScene. In onCreate the host's volume keys are bound to the music stream. If the
 * screen is given a view that is not a GlBaseView, no controller is ever built and the lifecycle
 * forwards do nothing.
 */
package app.screen;

import android.media.AudioManager;
import android.os.Handler;
import android.view.View;

import gl.GlController;
import gl.GlScene;

import glview.GlRenderCallback;

import javax.microedition.khronos.opengles.GL10;

import media.AudioHelper;

import net.jallanor.util.view.GlBaseView;

import render.EventListener;

public class GlScreen extends Screen implements GlRenderCallback {

    private Handler handler = new Handler();

    private AudioHelper volumeHelper;

    private GlBaseView glView;

    private GlController glController;

    /**
     * Set after the first set-up, so later onSetUp calls keep the existing controller instead of
     * building another.
     */
    boolean glInitialized;

    /**
     * The base returns null, and the controller is then left without a scene.
     */
    public GlScene createScene() {
        return null;
    }

    @Override
    public void onGlCreated(GL10 gl) {
        if (!glInitialized) {
            glController = new GlController(getHost(), this, glView, gl);
            GlScene scene = createScene();
            if (scene != null) {
                glController.setScene(scene);
            }
            glInitialized = true;
        }
    }

    /**
     * A view that is the GL view becomes this screen's, and its first surface set-up builds the
     * controller.
     */
    @Override
    public void setView(View v) {
        super.setView(v);

        // A non-GL view leaves glView null, and no set-up listener is attached.
        if (v instanceof GlBaseView) {
            glView = (GlBaseView) v;
            glView.setOnEventListener(new EventListener() {
                @Override
                public void onSetUp(GL10 gl) {
                    onGlCreated(gl);
                }
            });
        }
    }

    @Override
    public void onCreate(Object screenMessage) {
        super.onCreate(screenMessage);

        volumeHelper = new AudioHelper(getHost());
        getHost().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The controller is null when GL set-up never happened, so every lifecycle forward checks
        // for it.
        if (glController != null) {
            glController.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (glController != null) {
            glController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (glController != null) {
            glController.resume();
        }

    }
}
