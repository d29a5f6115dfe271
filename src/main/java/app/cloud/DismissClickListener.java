/*
 * Handles a dialog button by dismissing the dialog it was clicked in, whichever button was
 * pressed.
 */
package app.cloud;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
	public final BackupFileManager activity;

	public DismissClickListener(BackupFileManager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
