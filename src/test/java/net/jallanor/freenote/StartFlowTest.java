/*
 * Starts MainActivity under a chosen external-storage state (and, in one test, a chosen SDK
 * level). It then checks which screen the start flow shows, the calls logged by AdManager and the
 * screens recorded through FirebaseAnalytics. Further tests drive the screen stack through
 * navigate, navigateWithResult and finishWithResult, and also cover the back key, the lifecycle, a
 * configuration change and the overlay-permission result. Every test must call start(), since it
 * sets the controller that releaseStack() tears down. Dialogs are answered through
 * clickLatestDialog, which idles after the click.
 */
package net.jallanor.freenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.AdManager;
import app.menu.InfoPage;
import app.menu.PlaceholderScreen;
import app.screen.Screen;
import com.google.firebase.analytics.FirebaseAnalytics;
import home.ListPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start flow, the screen stack and the activity's host calls, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Set by start() and read in releaseStack(); after a configuration change it returns the
     * recreated activity.
     */
    private ActivityController<MainActivity> controller;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start(String storageState) {
        // The storage state must be set before setup(), since the start flow reads it when it
        // picks the first screen.
        ShadowEnvironment.setExternalStorageState(storageState);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void clickLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    private static List<String> screensRecorded(Context context) {
        List<String> screens = new ArrayList<>();
        for (Bundle event : FirebaseAnalytics.getInstance(context).getLoggedEvents()) {
            // Every recorded event must be SELECT_CONTENT, and the collected item ids give the
            // order of the screens shown.
            assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, event.getString("name"));
            screens.add(event.getBundle("params").getString(FirebaseAnalytics.Param.ITEM_ID));
        }
        return screens;
    }

    @Before
    public void resetAds() {
        // Clears the AdManager singleton so that each test's call log begins with that test's own
        // init.
        AdManager.destroy();
    }

    @After
    public void releaseStack() {
        // Stacks are kept per session id, and the test clock gives every test the same one.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startWithStorageReadyOpensTheDrawingScreenWithTheBanner() {
        MainActivity activity = start(Environment.MEDIA_MOUNTED);

        // With storage ready, the flow goes straight to the drawing screen, shows the banner and
        // records one analytics event.
        assertTrue(activity.getCurrentScreen() instanceof InfoPage);
        assertEquals(Arrays.asList("init", "showBanner", "onResume"), AdManager.getInstance().getCalls());
        assertEquals(Arrays.asList("アプリ起動"), screensRecorded(activity));
    }

    @Test
    public void startPageWaitsForTheStorageThenGoesOn() {
        MainActivity activity = start(Environment.MEDIA_REMOVED);
        // With storage removed, the start page stays up and shows its storage message.
        assertTrue(activity.getCurrentScreen() instanceof ListPage);
        TextView message = activity.findViewById(R.id.list_page_message);
        assertEquals(activity.getString(R.string.list_page_storage_msg), message.getText().toString());

        // Pressing the button while storage is still missing keeps the start page.
        activity.findViewById(R.id.list_page_button).performClick();
        idle();
        assertTrue(activity.getCurrentScreen() instanceof ListPage);

        // Once storage is mounted, the same button goes on to the drawing screen and shows the
        // banner.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.list_page_button).performClick();
        idle();
        assertTrue(activity.getCurrentScreen() instanceof InfoPage);
        assertTrue(AdManager.getInstance().getCalls().contains("showBanner"));
    }

    @Test
    public void startPageAsksForThePermissionAndHandlesTheAnswer() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P so that the permission request runs. It is a static field shared
        // by all tests, hence the restore in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            MainActivity activity = start(Environment.MEDIA_MOUNTED);
            assertTrue(activity.getCurrentScreen() instanceof ListPage);

            // The button asks for the permission with the request code that the assertion pins.
            activity.findViewById(R.id.list_page_button).performClick();
            assertEquals(65280, shadowOf(activity).getLastRequestedPermission().requestCode);

            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            // A granted answer moves on to the drawing screen.
            activity.onRequestPermissionsResult(65280, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
            idle();
            assertTrue(activity.getCurrentScreen() instanceof InfoPage);

            // A denied answer brings up a dialog, and its positive button finishes the activity.
            activity.onRequestPermissionsResult(65280, permissions, new int[] { PackageManager.PERMISSION_DENIED });
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void stackPushesPopsAndKeepsOneViewShown() {
        MainActivity activity = start(Environment.MEDIA_MOUNTED);
        Screen page = activity.getCurrentScreen();
        ViewGroup container = activity.findViewById(R.id.activity_main_root);

        // Pushes a PlaceholderScreen. The page below is paused, and only the top screen's view
        // stays in the container.
        page.navigateWithResult(2, null, 7);
        idle();
        Screen top = activity.getCurrentScreen();
        assertTrue(top instanceof PlaceholderScreen);
        assertEquals(Screen.ScreenState.PAUSE, page.getState());
        assertEquals(1, container.getChildCount());

        // Finishing the top screen pops it: the page resumes, the popped screen is destroyed and
        // the container again holds one view.
        top.finishWithResult("done");
        idle();
        assertSame(page, activity.getCurrentScreen());
        assertEquals(Screen.ScreenState.RESUME, page.getState());
        assertEquals(Screen.ScreenState.DESTROY, top.getState());
        assertEquals(1, container.getChildCount());

        // Back pops a pushed screen; on the last one it asks before closing.
        page.navigateWithResult(2, null, 7);
        idle();
        // With a screen pushed, back pops it and reports the key as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertSame(page, activity.getCurrentScreen());
        // On the last screen, back shows a confirmation instead, and only its positive button
        // finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replacedScreenShowsItsLayoutAndRecordsItsView() {
        MainActivity activity = start(Environment.MEDIA_MOUNTED);

        // navigate replaces the page rather than pushing over it. The container then holds only
        // the new screen's view, showing non_screen_msg, and a second analytics event follows the
        // first.
        activity.getCurrentScreen().navigate(2);
        idle();

        assertTrue(activity.getCurrentScreen() instanceof PlaceholderScreen);
        ViewGroup container = activity.findViewById(R.id.activity_main_root);
        assertEquals(1, container.getChildCount());
        assertEquals(activity.getString(R.string.non_screen_msg), ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("アプリ起動", "Non画面"), screensRecorded(activity));
    }

    @Test
    public void lifecycleReachesTheScreenAndTheAds() {
        MainActivity activity = start(Environment.MEDIA_MOUNTED);
        Screen page = activity.getCurrentScreen();

        // Pause and resume reach the current screen and are appended to the ad log in order.
        controller.pause();
        assertEquals(Screen.ScreenState.PAUSE, page.getState());
        controller.resume();
        assertEquals(Screen.ScreenState.RESUME, page.getState());
        assertEquals(Arrays.asList("init", "showBanner", "onResume", "onPause", "onResume"), AdManager.getInstance().getCalls());

        // The instance is taken before teardown so that the check reads the log of the manager the
        // activity used.
        AdManager ads = AdManager.getInstance();
        controller.pause().stop().destroy();
        assertEquals(Screen.ScreenState.DESTROY, page.getState());
        assertTrue(ads.getCalls().contains("destroy"));
    }

    @Test
    public void configurationChangeKeepsTheStack() {
        MainActivity activity = start(Environment.MEDIA_MOUNTED);
        Screen page = activity.getCurrentScreen();

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller recreates the activity, and the new one must show the very same Screen
        // object, resumed.
        controller.configurationChange(landscape);
        idle();

        assertTrue(controller.get() != activity);
        assertSame(page, controller.get().getCurrentScreen());
        assertEquals(Screen.ScreenState.RESUME, page.getState());
    }

    @Test
    public void returningWithoutTheOverlayPermissionOffersToClose() {
        MainActivity activity = start(Environment.MEDIA_MOUNTED);
        // The overlay permission is reported as not granted.
        ShadowSettings.setCanDrawOverlays(false);
        Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

        // Result code 0 is RESULT_CANCELED. With the permission still missing, returning to the
        // activity brings up a dialog whose positive button finishes it.
        activity.startActivityForResult(settings, 0xFFFF);
        shadowOf(activity).receiveResult(settings, 0, null);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
    }
}
