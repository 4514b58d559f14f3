package res;

import net.jallanor.freenote.R;

/**
 * String ids of the screens' shared dialogs.
 */
public final class DialogStrings {
	public static final int exitTitle = R.string.dialog_exit_title;
	public static final int exitMessage = R.string.dialog_exit_msg;
	public static final int ok = R.string.common_ok;
	public static final int cancel = R.string.common_cancel;
	public static final int TITLE_TEXT = R.string.dialog_message_title;
	public static final int BUTTON_TEXT = R.string.common_ok;
}
