/*
 * A screen that only inflates the non_screen layout and calls trackEvent each time its view is
 * built.
 */
package app.menu;

import android.view.LayoutInflater;
import android.view.View;

import app.screen.GlScreen;
import net.jallanor.freenote.R;

public class PlaceholderScreen extends GlScreen {
    private View layout;

    @Override
    public View onCreateView(LayoutInflater inflater) {
        layout = inflater.inflate(R.layout.non_screen, null);
        trackEvent("Non画面");
        return layout;
    }
}
