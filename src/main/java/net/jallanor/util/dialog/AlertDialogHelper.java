/*
 * Builds an AlertDialog from string resource ids or ready strings, keeps it in a field, and shows
 * it on request. The simple and two-button entry points fill the missing buttons with id 0 and a
 * null callback, then fall through to the three-button variant. That variant resolves ids to text
 * before a create method assembles the dialog. Despite their names the show* methods only build,
 * so show() must follow, and each build replaces the previously stored dialog.
 */
package net.jallanor.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialogHelper {
	
	Context context;
	/**
	 * Set only by the two create methods; null until one of them has run.
	 */
	AlertDialog dialog;


	public AlertDialogHelper(Context context) {
		super();
		this.context = context;
	}
	

	public void showSimpleDialog(int title, int msg, int okBtnMsg,
			DialogInterface.OnClickListener okCallback) {
		
		// Passing 0 with a null callback leaves out the negative button, so the dialog gets a
		// single button.
		this.showTwoButtonDialog(title, msg, okBtnMsg, okCallback, 0, null);
	}


	public void showTwoButtonDialog(int title, int msg,
			int positiveBtnMsg, DialogInterface.OnClickListener positiveCallback,
			int negativeBtnMsg, DialogInterface.OnClickListener negativeCallback) {
		
		this.showThreeButtonDialog(title, msg, positiveBtnMsg, positiveCallback, negativeBtnMsg, negativeCallback, 0, null);
	}

	public void showThreeButtonDialog(int title, int msg, int positiveBtnMsg,
			DialogInterface.OnClickListener positiveCallback, int negativeBtnMsg,
			DialogInterface.OnClickListener negativeCallback, int neutralBtnMsg,
			DialogInterface.OnClickListener neutralCallback) {
		
		// Resource id 0 means absent: a missing title becomes null so no title is set, while a
		// missing message or button label becomes an empty string. Example: title 0 with a real
		// message id gives a dialog without a title that shows that message.
		String titleText=(title!=0) ? context.getString(title) : null;
		String msgText=(msg!=0) ? context.getString(msg) : "";
		String positiveBtnText=(positiveBtnMsg!=0) ? context.getString(positiveBtnMsg) : "";
		String negativeBtnText=(negativeBtnMsg!=0) ? context.getString(negativeBtnMsg) : "";
		String neutralBtnText=(neutralBtnMsg!=0) ? context.getString(neutralBtnMsg) : "";
		
		createMessageDialog(titleText, msgText, positiveBtnText, positiveCallback, negativeBtnText, negativeCallback, neutralBtnText, neutralCallback);
		
	}
	
	
	
	public void showViewDialog(int title, View view,
			final int positiveBtnMsg, final DialogInterface.OnClickListener positiveCallback,
			final int negativeBtnMsg, final DialogInterface.OnClickListener negativeCallback) {
		
		this.showViewThreeButtonDialog(title, view, positiveBtnMsg, positiveCallback, negativeBtnMsg, negativeCallback, 0, null);
	}

	public void showViewThreeButtonDialog(int title, View view, int positiveBtnMsg,
			DialogInterface.OnClickListener positiveCallback, int negativeBtnMsg,
			DialogInterface.OnClickListener negativeCallback, int neutralBtnMsg,
			DialogInterface.OnClickListener neutralCallback) {
		
		String titleText=(title!=0) ? context.getString(title) : null;
		String positiveBtnText=(positiveBtnMsg!=0) ? context.getString(positiveBtnMsg) : "";
		String negativeBtnText=(negativeBtnMsg!=0) ? context.getString(negativeBtnMsg) : "";
		String neutralBtnText=(neutralBtnMsg!=0) ? context.getString(neutralBtnMsg) : "";
		
		createViewDialog(titleText, view, positiveBtnText, positiveCallback, negativeBtnText, negativeCallback, neutralBtnText, neutralCallback);
		
	}


	public void createViewDialog(String title,
			View view, String positiveBtnMsg, DialogInterface.OnClickListener positiveCallback,
			String negativeBtnMsg, DialogInterface.OnClickListener negativeCallback,
			String neutralBtnMsg, DialogInterface.OnClickListener neutralCallback) 
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		
		builder.setView(view);
		// A button appears only when its callback is non-null; a label id of 0 with a callback
		// still adds a button, with an empty label.
		if(positiveCallback!=null)
			builder.setPositiveButton(positiveBtnMsg, positiveCallback);
		if(negativeCallback!=null)
			builder.setNegativeButton(negativeBtnMsg, negativeCallback);
		
		if(neutralCallback!=null)
			builder.setNeutralButton(neutralBtnMsg, neutralCallback);

		// Overwrites any earlier dialog, so a dismiss listener set on the old one does not carry
		// over.
		dialog = builder.create();
		
	}
	
	public void createMessageDialog(String title, String msg, String positiveBtnMsg,
			DialogInterface.OnClickListener positiveCallback, String negativeBtnMsg,
			DialogInterface.OnClickListener negativeCallback, String neutralBtnMsg,
			DialogInterface.OnClickListener neutralCallback) {


		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		
		builder.setMessage(msg);
		if(positiveCallback!=null)
			builder.setPositiveButton(positiveBtnMsg, positiveCallback);
		if(negativeCallback!=null)
			builder.setNegativeButton(negativeBtnMsg, negativeCallback);
		
		if(neutralCallback!=null)
			builder.setNeutralButton(neutralBtnMsg, neutralCallback);

		dialog = builder.create();
		
	}


	/**
	 * Needs a prior build and applies only to the dialog built last.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
		
	}


	public void show() {
		dialog.show();
		
	}

}
