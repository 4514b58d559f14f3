/*
 * Shows a web page inside an AlertDialog with positive and negative buttons and reports the
 * outcome through WebDialogCallback. showUrl() moves the work to the UI thread. showWebDialog()
 * then builds the dialog through the BaseDialog helper, loads the page and shows it. A dismissal
 * that does not come from a button is reported as positive.
 */
package net.jallanor.util.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jallanor.freenote.R;

@SuppressWarnings("deprecation")
public class WebDialog extends BaseDialog{
	
	public WebDialog(Activity activity) {
		super(activity);
	}

	private View rootView=null;
	private WebView webView=null;
	
	public static interface WebDialogCallback{
		void onPositive();
		void onNegative();
	}
	
	
	private void showWebDialog(String url, final WebDialogCallback callback) {
		AlertDialogHelper dialog= createDialog();
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.web_dialog, null);
		
		webView = contentView.findViewById(R.id.webView);
		dialog.showViewDialog(0, contentView, R.string.web_dialog_positive,
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(callback!=null)
							callback.onPositive();
						// Clears the dismiss callback so the dismissal that follows this click
						// does not report onPositive again.
						setDismissListener(null);
					}
					
				}, R.string.web_dialog_negative, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(callback!=null)
							callback.onNegative();
						// Without this, the dismissal after a negative click would also report
						// onPositive.
						setDismissListener(null);
					}
			
		});
		
		
		// Set before showDialog() and read at dismiss time; it stays in place only for dismissals
		// that come without a button click.
		setDismissListener(new DismissCallback() {
			
			@Override
			public void onDismiss() {
				if(callback!=null)
					callback.onPositive();
			}
		});
		loadPage(url);
		showDialog();

	}
	
	private void loadPage(String url){
		webView.setVisibility(View.VISIBLE);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setVerticalScrollbarOverlay(true);
		this.configureSettings(webView.getSettings());
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
	}
	
	 @SuppressWarnings("deprecation")
	void configureSettings(WebSettings settings) {
	     {
	    	 	
	    	 	settings.setAllowFileAccess(true);
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
				settings.setJavaScriptEnabled(true);
			
				settings.setPluginState(WebSettings.PluginState.ON);
	            settings.setBuiltInZoomControls(false);
	            settings.setUseWideViewPort(true);
	            settings.setLoadWithOverviewMode(true);
	            settings.setAllowFileAccess(true);
	            settings.setSupportZoom(false);
				

				settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				settings.setSavePassword(false);
				settings.setSaveFormData(true);
				settings.setGeolocationEnabled(true);
				
				settings.setGeolocationDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");
				settings.setDomStorageEnabled(true);
		        float scale = getActivity().getResources().getDisplayMetrics().scaledDensity;
		        // Example: a scaledDensity of 2 gives a default font size of 64.
		        settings.setDefaultFontSize((int) (32 * scale));
		        
				settings.setTextSize(WebSettings.TextSize.NORMAL);
	            settings.setSavePassword(false);
	            settings.setUseWideViewPort(true);
	            settings.setLoadWithOverviewMode(true);
				

	        
	     }
	 }
	
	
	public void showUrl(final String url, final WebDialogCallback callback){
		getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Skips showing when the activity is already finishing by the time the runnable
				// runs.
				if(!getActivity().isFinishing())
					showWebDialog(url,callback);
				
			}
			
		});
	}
	

}
