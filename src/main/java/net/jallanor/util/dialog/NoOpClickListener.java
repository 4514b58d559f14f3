package net.jallanor.util.dialog;

import android.content.DialogInterface;

/**
 * AlertDialogHelper adds a button only when its listener is non-null, so this supplies one.
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing, except dismiss the dialog
	}
	
	

}
