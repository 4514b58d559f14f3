/*
 * Base page hosted by a BaseScreenActivity and driven by ScreenStack. It records a lifecycle state
 * and logs a warning whenever a callback arrives out of the expected order. The expected order is
 * NON, CREATE, CREATE_VIEW, then RESUME and PAUSE alternating, then DESTROY. Each callback still
 * moves to its new state after the warning. The screen also gives subclasses helpers for
 * navigation, dialogs, resources and activity results. Those helpers reach the activity through
 * the host field, so setHost has to come before any of them.
 */
package app.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.BaseApplication;

import log.Logger;

import media.ImagePickerHelper;

import net.jallanor.freenote.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;

public class Screen {

    private View view;

    private BaseScreenActivity host;

    /**
     * Only the lifecycle callbacks change this. ScreenStack reads it to decide whether a pause or
     * resume is due.
     */
    ScreenState state = ScreenState.NON;

    /**
     * Lets finishWithResult and navigateWithResult run at most once until onPause clears it.
     */
    boolean navigationPending = false;

    public enum ScreenState {
        NON,
        CREATE,
        CREATE_VIEW,
        RESUME,
        PAUSE,
        DESTROY,
    }

    public void onStart() {
        Logger.debug("onStart");
    }

    public void onStop() {
        Logger.debug("onStop");
    }

    public void finishWithResult(Object result) {
        if (!navigationPending) {
            // The result is dispatched before the host pops this screen.
            setResult(result);
            host.popScreen();
            navigationPending = true;
        }
    }

    public void navigateWithResult(int screen, Object message, int requestCode) {
        if (!navigationPending) {
            host.pushScreen(screen, message, requestCode);
            navigationPending = true;
        }
    }

    /**
     * Unlike the two result-carrying methods, this is not limited by navigationPending, and it
     * passes a null message.
     */
    public void navigate(int screen) {
        host.switchScreen(screen, null);
    }

    public void trackEvent(String eventName) {
        // The application object must be a BaseApplication, or this cast throws
        // ClassCastException.
        BaseApplication app = (BaseApplication) getHost().getApplication();
        app.trackScreen(eventName);
    }

    public void setHost(BaseScreenActivity host) {
        this.host = host;
    }

    public void setResult(Object result) {
        host.dispatchMessage(result);
    }

    public void setView(View v) {
        this.view = v;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It shows nothing once the host
     * is finishing.
     */
    protected void showDialog(final int title, final int message) {
        getHost().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getHost().isFinishing()) {
                    AlertDialogHelper helper = new AlertDialogHelper(getHost());
                    helper.showSimpleDialog(title, message, R.string.common_ok, new NoOpClickListener());
                    helper.show();
                }
            }
        });
    }

    protected void showMessage(int message) {
        showDialog(R.string.dialog_message_title, message);
    }

    public void pickImage() {
        ImagePickerHelper imagePickerHelper = new ImagePickerHelper(getHost());
        // Request code 1 matches the image-chooser branch of handleActivityResult.
        imagePickerHelper.startPicker(getHost(), 1, "image/*");
    }

    public BaseScreenActivity getHost() {
        return host;
    }

    public int getColor(int resId) {
        // API 23 and above go through ContextCompat. Older versions use Resources.getColor without
        // a theme.
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.getColor(host, resId);
        } else {
            return host.getResources().getColor(resId);
        }
    }

    public Resources getResources() {
        return host.getResources();
    }

    public ScreenState getState() {
        return state;
    }

    public String getString(int resId) {
        return host.getString(resId);
    }

    /**
     * ScreenStack.replace reuses the top entry's view only when this returns true.
     */
    public boolean canGoBack() {
        return false;
    }

    /**
     * Codes 1 and 3 report the data URI. An OK result with null data calls neither hook, while any
     * other result code reports failure with a null URI. Code 2 takes its URI from default
     * preferences instead of the intent. Other request codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    onImageChosen(true, data.getData());
                }
            } else {
                onImageChosen(false, null);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                BaseScreenActivity host = getHost();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(host);
                // The capture URI has to be stored under this key before the camera is started,
                // because the returned intent is not read.
                String uriString = pref.getString("KEY_REQUEST_IMAGE_CAPTURE", "");
                Uri uri = Uri.parse(uriString);
                onImageCaptured(true, uri);
            } else {
                onImageCaptured(false, null);
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    onAlternateResult(true, data.getData());
                }
            } else {
                onAlternateResult(false, null);
            }
        }
    }

    protected void onImageCaptured(boolean ok, Uri uri) {
    }

    protected void onImageChosen(boolean ok, Uri uri) {
    }

    protected void onAlternateResult(boolean ok, Uri uri) {
    }

    /**
     * False means the press is not handled here, and ScreenStack.handleBackPress returns that
     * value.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * When this returns null, ScreenStack.showCurrent keeps the view already shown.
     */
    public View createView(LayoutInflater inflater) {
        return null;
    }

    public void onCreate(Object key) {
        Logger.debug("onCreate");

        if (state != ScreenState.NON) {
            Logger.warn("状態遷移異常 mState=" + state);
        }
        state = ScreenState.CREATE;
    }

    /**
     * Subclasses pushed through ScreenStack must return a non-null view, because push calls
     * setVisibility on the result.
     */
    public View onCreateView(LayoutInflater inflater) {
        Logger.debug("onCreateView");

        if (state != ScreenState.CREATE) {
            Logger.warn("状態遷移異常 mState=" + state);
        }
        state = ScreenState.CREATE_VIEW;
        return null;
    }

    /**
     * Expects PAUSE. ScreenStack pauses a resumed screen before destroying it to keep this order.
     */
    public void onDestroy() {
        Logger.debug("onDestroy");

        if (state != ScreenState.PAUSE) {
            Logger.warn("状態遷移異常 mState=" + state);
        }
        state = ScreenState.DESTROY;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void onNewIntent(Intent intent) {
        Logger.debug("onNewIntent");
    }

    public void onPause() {
        Logger.debug("onPause");

        if (state != ScreenState.RESUME) {
            Logger.warn("状態遷移異常 mState=" + state);
        }
        state = ScreenState.PAUSE;

        // Re-enables finishWithResult and navigateWithResult for the next resume.
        navigationPending = false;

    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * ScreenStack passes the popped entry's requestCode together with the pending result.
     */
    public void onResult(int onResult, Object key) {
        Logger.debug("onResult onResult=" + onResult);
    }

    public void onResume() {
        Logger.debug("onResume");

        // CREATE is accepted because ScreenStack.replace, when reusing a view, goes from onCreate
        // to onResume without calling onCreateView.
        if (state != ScreenState.CREATE_VIEW && state != ScreenState.PAUSE && state != ScreenState.CREATE) {
            Logger.warn("状態遷移異常 mState=" + state);
        }
        state = ScreenState.RESUME;
    }

    /**
     * Called only by ScreenStack.replace, with the view taken over from the replaced screen.
     */
    public void onViewCreated(LayoutInflater inflater, View v) {}
}
