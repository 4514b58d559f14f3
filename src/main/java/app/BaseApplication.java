package app;

import android.app.Application;

/**
 * Application base whose screens report their views through trackScreen.
 */
public class BaseApplication extends Application {

    /**
     * Records that a screen was shown. Subclasses send it to their analytics.
     */
    public void trackScreen(String screenName) {
    }
}
