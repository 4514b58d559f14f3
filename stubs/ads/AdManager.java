// Stand-in for the ad service, which is not rebuilt here: it shows no ads and records the calls
// the app makes, in order.
package ads;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    private static AdManager instance;

    private final List<String> calls = new ArrayList<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Drops the instance; the next getInstance starts a new one.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.calls.add("destroy");
        }
        instance = null;
    }

    public void init(Activity activity, FrameLayout bannerContainer, String adUnitId) {
        calls.add("init");
    }

    public void showBanner() {
        calls.add("showBanner");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public List<String> getCalls() {
        return calls;
    }
}
