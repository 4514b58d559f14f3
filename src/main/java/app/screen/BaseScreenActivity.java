/*
 * Hosts a stack of Screen objects inside one activity. It forwards lifecycle, key, motion,
 * activity-result and permission callbacks to a ScreenStack obtained from
 * ScreenStack.forId(sessionID). The session ID is saved in the instance state, so a recreated
 * activity asks for the stack under the same ID. onDestroy records the changing configurations as
 * the stack's hold count, and onCreate reattaches when that count is nonzero instead of pushing
 * the start screen. Subclasses supply the screens, the content view and the start screen ID.
 */
package app.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import log.Logger;

import net.jallanor.freenote.R;
import net.jallanor.util.dialog.AlertDialogHelper;
import net.jallanor.util.dialog.NoOpClickListener;

public abstract class BaseScreenActivity extends Activity {
	private final Handler handler = new Handler();
	private ScreenStack mgr;
	private long sessionID;
	private int restoreFlags = 0;
	/**
	 * Key under which sessionID is written to and read back from the saved-instance Bundle.
	 */
	private String bundleKey = "ScreenManagerID";
	/**
	 * Set when onCreate pushes a fresh start screen, so the next onResume skips resumeCurrent
	 * once.
	 */
	boolean newScreenPending = false;
    Handler uiHandler = new Handler();
	protected int firstRequestCode = 65280;
	/**
	 * Derived from firstRequestCode, so it is 65281 unless a subclass changes the fields.
	 */
	protected int secondRequestCode = firstRequestCode+1;

    protected void onExitRequested(){
		showExitDialog();
	}
	//接口函数
	//声明： 所有的对外接口都要是非静态的

	public void dispatchMessage(Object result) {
		mgr.setPendingResult(result);
	}

	public void closeActivity() {
		finish();
	}
	
	// 供子类覆盖，默认不做任何事
	public void onScreenReady() {
    }

	public void popScreen(){
	    // Posted rather than run directly, so the pop happens on a later pass of the message loop,
	    // after the caller's current callback returns.
	    uiHandler.post(new Runnable(){
	        @Override
	        public void run() {
	            mgr.pop();
            }
        });

    }

    public void pushScreen(final int screenId, final Object arg,final int requestCode){
        uiHandler.post(new Runnable(){
            @Override
            public void run() {
                // The screen gets its host before it is pushed, so it can call back into this
                // activity from its first callback.
                Screen screen = createScreen(screenId);
                screen.setHost(BaseScreenActivity.this);
                mgr.push(screen,arg,requestCode);
            }
        });

    }

    public void switchScreen(final int screenId,final Object arg){
        uiHandler.post(new Runnable(){
            @Override
            public void run() {
                Screen screen = createScreen(screenId);
                screen.setHost(BaseScreenActivity.this);
                mgr.replace(screen,arg);
            }
        });
    }

    //抽象函数
    public abstract void showScreen(int flags);
    public abstract Screen createScreen(int screenId);
    public abstract void initialize();
    public abstract ViewGroup createContentView();
    public abstract int getStartScreenId();

	protected void showExitDialog() {
		AlertDialogHelper helper = new AlertDialogHelper(this);
		// OK finishes the activity. Cancel uses a listener that does nothing, so the dialog simply
		// closes.
		helper.showTwoButtonDialog(R.string.dialog_exit_title, R.string.dialog_exit_msg,R.string.common_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseScreenActivity.this.finish();
			}			
		}, R.string.common_cancel, new NoOpClickListener());
		helper.show();
	}

    //get current screen
	public Screen getCurrentScreen(){
	    return mgr.currentScreen();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mgr.onActivityResult(requestCode, resultCode, data);
	}
 
	  /** Called when the activity is first created. */
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
		Logger.trace("MainActivity.onCreate");
		super.onCreate(savedInstanceState);
		// initialize runs before createContentView and before any screen is created, so subclasses
		// can prepare state both of them use.
		initialize();
        ViewGroup contentView = createContentView();
		// A non-null Bundle means the system recreated the activity, so the saved ID is reused.
		// Otherwise a new ID is taken from the current time in milliseconds.
		if(savedInstanceState != null) {
			//android 系统重新创建
			sessionID = savedInstanceState.getLong(bundleKey);
		}
		else {
			//用户创建
			sessionID = System.currentTimeMillis();
        }

		mgr = ScreenStack.forId(sessionID);
		mgr.attach(this,contentView);
		// This is nonzero only if an earlier instance's onDestroy stored its changing
		// configurations under this ID.
		restoreFlags = mgr.getHoldCount();
		if(restoreFlags != 0) {		//screen曾被压入后台
			mgr.reattach();
		}
		else {
			Intent intent = getIntent();
			Screen screen = createScreen(getStartScreenId());
			screen.setHost(this);
			screen.onNewIntent( intent );
			// The start screen receives the launch intent twice, through onNewIntent and as the
			// push argument, with request code 0.
			mgr.push(screen,  intent, 0);
			newScreenPending = true;
		}
		// Receives 0 on a fresh start, or the held configuration flags after recreation.
		showScreen(restoreFlags);
	}
 
 	@Override
	protected void onDestroy() {
		Logger.trace("MainActivity.onDestroy");
		super.onDestroy();
		// Nonzero when the activity is destroyed for a configuration change such as rotation. The
		// flags are then held so the next onCreate reattaches. A plain finish gives 0, and the
		// stack is released.
		int changingConfigs = getChangingConfigurations();
		
		if(changingConfigs > 0) // 配置变更（如屏幕切换），保留屏幕堆栈
			mgr.setHoldCount(changingConfigs);
		else 					// 销毁所有的界面，并从屏幕堆栈中销毁
			mgr.release();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mgr.onTouchEvent(event);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = mgr.onKeyDown(keyCode, event);
		// Back and Escape are handled here only when no screen consumed the key. With two or more
		// screens, the top screen gets handleBackPress first and is popped if it declines. With
		// one screen, an exit is requested.
		if(! rc && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)){
			if(mgr.size() > 1) {
				if(! mgr.handleBackPress())
					mgr.pop();
			}
			else {
                onExitRequested();
			}
			rc = true;
		}
		return rc;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mgr.onKeyUp(keyCode, event);	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.trace("MainActivity.onNewIntent");
		mgr.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Logger.trace("MainActivity.onPause");
		super.onPause();
		mgr.pauseCurrent();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        mgr.onPermissionsResult(requestCode,permissions,grantResults);
    }

	@Override
	protected void onResume() {
		Logger.trace("MainActivity.onResume");
		super.onResume();
		// Skipped right after a fresh push. Clearing the flag lets later resumes reach
		// resumeCurrent.
		if(! newScreenPending)
			mgr.resumeCurrent();
		newScreenPending = false;
		// 这些恢复标志需要重新显示当前界面
		if((restoreFlags & (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)) != 0)
			mgr.showCurrent();
		// Cleared after the first resume, so later resumes do not re-show the current screen.
		restoreFlags = 0;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(bundleKey,  sessionID);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mgr.startCurrent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mgr.stopCurrent();
	}



}
