/*
 * Handles the dialog's confirm button by starting device selection on the backup manager with the
 * stored context and fragment manager, then dismissing the dialog.
 */
package app.cloud;

import android.content.Context;
import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final BackupFileManager activity;
	public final Context context;
	public final android.support.v4.app.FragmentManager dialog;

	public ConfirmClickListener(BackupFileManager activity, Context context, android.support.v4.app.FragmentManager dialog) {
		this.activity = activity;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// pickDevice runs before dismiss, so it is called while the dialog is still showing.
		BackupFileManager.pickDevice(activity, context, dialog);
		dialogInterface.dismiss();
	}
}
