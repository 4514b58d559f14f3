/*
 * Sets up Firebase Analytics when the application is created and reports screen views to it as
 * select-content events, logging one for app launch.
 */
package net.jallanor.freenote;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.BaseApplication;

public class MainApplication extends BaseApplication {
	private final String tag = "MainApplication";

	private FirebaseAnalytics analytics;

	@Override
	public void trackScreen( String screenName ){
		Bundle params = new Bundle();
		params.putString("item_name", screenName);
		params.putString(FirebaseAnalytics.Param.ITEM_ID, screenName );
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screen");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	// アプリ起動時の処理
	@Override
	public void onCreate(){
		super.onCreate();
		// The analytics instance must exist before trackScreen runs, since trackScreen uses it
		// without a null check.
		analytics = FirebaseAnalytics.getInstance( this );
		trackScreen( "アプリ起動" );
	}

	@Override
	public void onTerminate(){
		super.onTerminate();
	}
}
