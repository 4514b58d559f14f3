/*
 * Runs six sections in order inside one Robolectric test and prints results instead of asserting
 * them. The sections are the analytics bridge with a connector that arrives later, integer ranges,
 * the token type, the GL view's touch, surface, key and input paths, the web dialog, and two ads
 * types plus a runnable built by reflection. A wrong value shows only in the output; just a thrown
 * exception fails the run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import app.analytics.AnalyticsBridge;
import app.auth.AuthToken;
import app.ranges.IntProgression;
import app.ranges.IntRange;
import app.ranges.RangesKt;

import com.google.android.gms.internal.ads.o00;
import com.google.android.gms.internal.ads.wo0;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.freenote.R;
import net.jallanor.util.dialog.WebDialog;
import net.jallanor.util.view.GlBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Calls each library part's public API once, as another program would, and prints what each call
 * returned. Run with `mvn -q test -Dtest=LibraryExample`; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Walks the progression with forEach into a list so its values can be printed. It serves both
     * the ascending range and the descending progression.
     */
    private static List<Integer> elements(IntProgression progression) {
        List<Integer> out = new ArrayList<>();
        progression.forEach(out::add);
        return out;
    }

    private static void print(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        print("1. Analytics bridge");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The connector comes later, as the host's component runtime hands it on.
        List<Deferred.DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
        // The bridge's deferred supplier only appends each handler to waiting. Nothing reaches the
        // bridge until the forEach below runs those handlers.
        AnalyticsBridge bridge = new AnalyticsBridge(waiting::add);
        // This listener is added before the connector has been supplied.
        bridge.createListenerSink().addListener((name, params) -> print("  listener heard " + name + " " + params));
        // Each stored handler now gets a provider returning the one analytics instance, which is
        // when the bridge first sees a connector.
        waiting.forEach(handler -> handler.handle(() -> analytics));
        // Logged directly on the analytics instance. A "listener heard" line here means the
        // listener added earlier was reached.
        analytics.logEvent("screen_view", new Bundle());
        long start = System.nanoTime();
        bridge.createEventLogger().logEvent("crash_report", new Bundle());
        // Elapsed nanoseconds are divided by 1_000_000 with integer division, so 1_999_999 ns
        // prints as 1 ms. The figure shows whether the logger waited before returning.
        print("  event logger returned after " + (System.nanoTime() - start) / 1_000_000 + " ms");
        // Lists what the analytics instance recorded after both calls.
        print("  connector logged " + analytics.getLoggedEvents());

        print("2. Ranges");
        IntRange range = new IntRange(2, 5);
        // Two ranges built from the same bounds are compared, so the equals output checks value
        // equality rather than identity.
        print("  " + range + ": equals 2..5 " + range.equals(new IntRange(2, 5)) + ", hash " + range.hashCode()
                + ", empty " + range.isEmpty() + ", elements " + elements(range));
        // Both ranges have start above end, so this shows whether such ranges compare equal
        // despite different bounds.
        print("  5..2 equals 1..0: " + new IntRange(5, 2).equals(new IntRange(1, 0)));
        // The arguments make each result visible: 3 and 5 differ, and 12 lies above the 0 to 10
        // bounds.
        print("  maxInt(3, 5) = " + RangesKt.maxInt(3, 5) + ", minInt(3, 5) = " + RangesKt.minInt(3, 5)
                + ", coerceInInt(12, 0, 10) = " + RangesKt.coerceInInt(12, 0, 10));
        // The same downToInt(3, 1) is printed twice, once through its string form and once as its
        // elements.
        print("  downToInt(3, 1) = " + RangesKt.downToInt(3, 1) + " " + elements(RangesKt.downToInt(3, 1)));
        // The bounds are given reversed, with 10 above 0. The catch prints the message only if the
        // call throws IllegalArgumentException; if it returns, nothing is printed.
        try {
            RangesKt.coerceInInt(5, 10, 0);
        } catch (IllegalArgumentException e) {
            print("  coerceInInt(5, 10, 0) threw: " + e.getMessage());
        }

        print("3. Auth token");
        // Two tokens made from the same string are compared. AuthTokenTest pins the same equality
        // and the exact toString form.
        AuthToken token = new AuthToken("abc");
        print("  " + token + " equals AuthToken(abc): " + token.equals(new AuthToken("abc")) + ", hash " + token.hashCode());

        print("4. GL view");
        // Built with a null attribute set, as when the view is created in code without XML.
        GlBaseView view = new GlBaseView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 800);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A down at (100, 100) and a move to (300, 100) make a 200 px horizontal drag in the 400
        // px wide view. The first three modelMatrix entries are read after the move.
        boolean moved = view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 100, 0));
        print("  200 px drag returned " + moved + "; model matrix x axis now (" + view.modelMatrix[0] + ", "
                + view.modelMatrix[1] + ", " + view.modelMatrix[2] + ")");
        // Ends the gesture that the down event began.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        view.setOnSurfaceChangeListener((gl, width, height) -> print("  surface changed to " + width + "x" + height));
        view.setOnEventListener(gl -> print("  set up"));
        // The proxy answers every GL10 call with null. Any GL10 method with a primitive return
        // type would throw NullPointerException on unboxing, so this works only while the view
        // calls void GL methods.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
        view.onSurfaceChanged(gl, 640, 480);
        // Two size changes, 640x480 then 320x240, show what runs on the first call only and what
        // runs on every call.
        view.onSurfaceChanged(gl, 320, 240);
        print("  onKeyDown(shift) returned "
                + view.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)));
        // A fresh EditorInfo is passed in. A null connection from onCreateInputConnection would
        // make this line throw NullPointerException.
        print("  commitText returned " + view.onCreateInputConnection(new EditorInfo()).commitText("hello", 1));

        print("5. Web dialog");
        // A real activity is built and set up, since an AlertDialog needs an activity window
        // rather than the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous callback prints which button fired. The positive click below should lead
        // to onPositive.
        new WebDialog(activity).showUrl("https://example.com/terms", new WebDialog.WebDialogCallback() {
            public void onPositive() {
                print("  onPositive");
            }

            public void onNegative() {
                print("  onNegative");
            }
        });
        // Idling the main looper runs posted work, so the dialog is showing and the load recorded
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest AlertDialog Robolectric saw is the one just shown, since nothing else in this
        // section opens one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        WebView webView = dialog.findViewById(R.id.webView);
        print("  showing " + dialog.isShowing() + ", page " + shadowOf(webView).getLastLoadedUrl() + ", buttons "
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " / "
                + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Clicking positive and idling again lets any posted callback print before the next
        // section starts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        print("6. Ads internals");
        // The empty braces make an anonymous subclass of o00 with these four constructor
        // arguments.
        o00 error = new o00("load failed", null, 3, 1500L) { };
        print("  error code " + error.p + ", elapsed " + error.q + " ms");
        wo0 video = new wo0();
        // The lambda is assigned before the runnable runs, and it prints whether player was set by
        // the time it is called.
        video.listener = () -> print("  d() ran with the player handed over: " + (video.player != null));
        // The runner is package-private: the ads code posts it when a player is prepared.
        Constructor<?> runner = Class.forName("com.google.android.gms.internal.ads.oo0")
                .getDeclaredConstructor(wo0.class, MediaPlayer.class);
        // Without setAccessible, newInstance on this package-private constructor throws
        // IllegalAccessException from this package.
        runner.setAccessible(true);
        ((Runnable) runner.newInstance(video, new MediaPlayer())).run();
    }
}
