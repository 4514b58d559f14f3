/*
 * Checks that a GlScreen pushed on a ScreenStack sets its glInitialized flag once its GlBaseView's
 * surface reports a size. The screen returns a prepared view from onCreateView, and the stack is
 * attached to a live MainActivity and a bare FrameLayout. The surface callback is then called by
 * hand.
 */
package app.screen;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.jallanor.freenote.MainActivity;
import net.jallanor.util.view.GlBaseView;

@RunWith(RobolectricTestRunner.class)
public class GlScreenTest {
    @Test
    public void aGlScreenBuildsItsControllerWhenItsSurfaceIsSetUp() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GlBaseView glView = new GlBaseView(host, null);
        GlScreen screen = new GlScreen() {
            @Override
            public View onCreateView(LayoutInflater inflater) {
                return glView;
            }
        };
        ScreenStack stack = new ScreenStack(1);
        stack.attach(host, new FrameLayout(host));
        // Pushing makes the stack take the screen's view, glView, before the callback below runs.
        stack.push(screen, null, 0);

        // A dynamic proxy implements GL10 and returns null from every method, so onSurfaceChanged
        // runs without a real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
        glView.onSurfaceChanged(gl, 100, 100);
        assertTrue(screen.glInitialized);
    }
}
