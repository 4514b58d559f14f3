/*
 * Base for dialogs bound to an Activity: a subclass calls createDialog() for a fresh
 * AlertDialogHelper, builds it, then calls showDialog(), which forwards the dismissal to the
 * DismissCallback.
 */
package net.jallanor.util.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public class BaseDialog {
	
	DismissCallback dismissListener;
	public interface DismissCallback{
		void onDismiss();
	}

	

	private Activity activity;
	private AlertDialogHelper dialog;
	
	public BaseDialog(Activity activity) {
		super();
		this.activity = activity;
	}
	
	protected AlertDialogHelper createDialog(){
		dialog = new AlertDialogHelper(activity);
		return dialog;
	}

	protected Activity getActivity() {
		return activity;
	}
	
	public void setDismissListener(DismissCallback listener){
		this.dismissListener=listener;
	}
	
	protected void showDialog(){
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Read when the dialog is dismissed, so a callback cleared after showing is not
				// called.
				if(dismissListener!=null)
					dismissListener.onDismiss();
				
			}
		});
		
		dialog.show();
		
	}

}
