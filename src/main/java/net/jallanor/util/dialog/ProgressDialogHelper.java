/*
 * Wraps a ProgressDialog that configureDialog() creates afresh on each call; dismiss(),
 * isShowing() and show() act on the latest one and need it configured first.
 */
package net.jallanor.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogHelper {
	
	ProgressDialog progressDialog;
	
	Context context;

	public ProgressDialogHelper(Context context) {
		super();
		this.context = context;
	}
	
	

	public void createSpinnerDialog(String title,
			String msg) {
		this.configureDialog(title, msg, 0, null, null);
	}


	public void configureDialog(String title, String msg, int max,
			String positiveMsg, DialogInterface.OnClickListener positiveCallback) 
	{

		progressDialog = new ProgressDialog(context);
		if (title != null)
			progressDialog.setTitle(title);
		
		if(msg!=null)
			progressDialog.setMessage(msg);
		
		// A positive max gives a horizontal bar with that range; 0 or less, as createSpinnerDialog
		// passes, gives a spinner.
		if(max>0){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(max);
		}
		else
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		if(positiveMsg!=null)
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveMsg, positiveCallback);
		
		// The back key does not close it; it closes through dismiss() or the optional button.
		progressDialog.setCancelable(false);
		
	}




	public void dismiss() {
		progressDialog.dismiss();
		
	}



	public boolean isShowing() {
		
		return progressDialog.isShowing();
	}


	public void show() {
		
		// Calling show() while it is already visible does nothing.
		if(!isShowing())
			progressDialog.show();
		
	}

}
