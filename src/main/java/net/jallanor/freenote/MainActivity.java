/*
 * Hosts the app's screens on top of a base screen activity and drives a shared ad manager through
 * the activity lifecycle. It builds screen objects from integer ids and picks the first screen
 * from the permission and status checks. initialize sets the layout and hands its overlay frame to
 * the ad manager. onScreenReady navigates the current screen and shows the banner. The permission
 * and overlay result callbacks either switch to screen 3 or show a dialog whose button finishes
 * the activity.
 */
package net.jallanor.freenote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.screen.BaseScreenActivity;

import app.screen.Screen;

import permission.PermissionChecker;

import net.jallanor.util.dialog.AlertDialogHelper;

import app.menu.FolderSelectScreen;
import app.menu.InfoPage;
import app.menu.PlaceholderScreen;

import home.ListPage;
import home.StatusChecker;

import ads.AdManager;

import config.Config;

import log.Logger;

public class MainActivity extends BaseScreenActivity {

	ViewGroup rootView;

	private FrameLayout overlayLayout;

	/**
	 * Request code matched in onActivityResult; only a result carrying this code triggers the
	 * overlay permission recheck.
	 */
	int overlayRequestCode = 0xFFFF;

	// 広告表示
	private void refreshAds(){
		showAdBanner();
	}

	// 初期化したバナーを表示
	private void showAdBanner() {
		AdManager.getInstance().showBanner();
	}

	@Override
	public Screen createScreen( int screenId ){
		Screen screen = null;

		// An id with no case leaves screen null, and null is returned, so only ids 2, 3, 4 and 10
		// yield a screen.
		switch( screenId ){
		case 2:
			screen = new PlaceholderScreen();
			break;
		case 10:
			screen = new FolderSelectScreen();
			break;
		case 4:
			screen = new ListPage();
			break;
		case 3:
			screen = new InfoPage();
			break;
		}

		return screen;
	}

	@Override
	public ViewGroup createContentView(){
		// Looks the root up in the layout that initialize sets; findViewById returns null if that
		// layout is not set yet.
		rootView = findViewById(R.id.activity_main_root);
		return rootView;
	}

	/**
	 * The layout is set first because the overlay frame looked up below, which is handed to the ad
	 * manager, comes from it.
	 */
	@Override
	public void initialize(){
		// 本アプリのViewを作成
		setContentView(R.layout.main_activity);

		// ロガーの設定
		Logger.debug = Config.DEBUG_LOG;
		Logger.verbose = false;

		/* 広告表示関連の初期化処理 */
		overlayLayout = findViewById(R.id.activity_main_over_layout);
		AdManager.getInstance().init( this, overlayLayout, null );
	}

	@Override
	public int getStartScreenId(){
		// The initial 0 is always replaced: missing permissions give 4, a status check returning 0
		// gives 3 and starts the banner, and any other status gives 4.
		int startupScreenId = 0;

		Context context = getApplicationContext();
		PermissionChecker pc = new PermissionChecker( context );
		if( ! pc.isGranted() ){
			startupScreenId = 4;
		} else {
			StatusChecker status = new StatusChecker( this, null, null );
			int resultCode = status.check( status.getState() );
			if( resultCode == 0 ){
				startupScreenId = 3;
				refreshAds();
			} else {
				startupScreenId = 4;
			}
		}

		return startupScreenId;
	}

	@Override
	public void showScreen( int screenId ){

	}

	@Override
	public void closeActivity(){
		AlertDialogHelper helper = new AlertDialogHelper( this );
		// The OK button's listener finishes the activity, so the activity closes only once the
		// user confirms the dialog shown on the next line.
		helper.showSimpleDialog( R.string.util_common_dialog_permission_title, R.string.util_common_dialog_permission_msg, R.string.util_common_dialog_permission_ok, new DialogInterface.OnClickListener(){ @Override public void onClick( DialogInterface dialog, int which ){ finish(); } } );
		helper.show();
	}

	@Override
	public void onScreenReady(){
		Screen screen = getCurrentScreen();
		screen.navigate( 3 );

		// 広告も表示
		refreshAds();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ){
		if( requestCode == overlayRequestCode ){
			// Coming back from the overlay settings still without the permission shows the dialog
			// that ends the activity.
			if( ! hasOverlayPermission() ){
				showOverlayPermissionDialog();
			}
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onDestroy(){
		// Ads are torn down before the base class destroys the activity.
		AdManager.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		super.onPause();
		AdManager.getInstance().onPause();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ){
		if( requestCode == firstRequestCode ){
			boolean allGranted = true;
			// Stops at the first denied entry; an empty result array leaves allGranted true, so
			// the code proceeds to the main screen.
			for( int i = 0; i < grantResults.length; i++ ){
				if( grantResults[i] != PackageManager.PERMISSION_GRANTED ){
					allGranted = false;
					break;
				}
			}

			/* このアプリを利用するのに必要な全ての権限が許可された場合 */
			if( allGranted ){
				Logger.log( "onRequestPermissionsResult:GRANTED" );
				proceedToMain();
			}
			/* 権限が許可されなかった場合 */
			else {
				Logger.log( "onRequestPermissionsResult:DENYED" );
				showOverlayPermissionDialog();
			}
		} else {
			super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		AdManager.getInstance().onResume();
	}

	/**
	 * onActivityResult calls this to decide whether to show the closing dialog.
	 */
	public boolean hasOverlayPermission(){
		// Version:6未満はオーバーレイパーミッションは不要
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
			return true;
		}

		// Android 6.0以上はシステムダイアログの許可を求める必要あり
		if( ! Settings.canDrawOverlays( this ) ){
			return false;
		} else {
			return true;
		}
	}

	public void showOverlayPermissionDialog(){
		AlertDialogHelper helper = new AlertDialogHelper( this );
		helper.showSimpleDialog( R.string.util_common_dialog_permission_title, R.string.util_common_dialog_permission_msg, R.string.util_common_dialog_permission_ok, new DialogInterface.OnClickListener(){ @Override public void onClick( DialogInterface dialog, int which ){ finish(); } } );
		helper.show();
	}

	public void proceedToMain(){
		// Switches to screen 3, the same id getStartScreenId picks when the status check passes,
		// with no extra data.
		switchScreen( 3, null );
	}
}
