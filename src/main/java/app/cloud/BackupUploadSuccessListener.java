/*
 * Handles a successful backup upload by logging it, showing a long success toast and stopping the
 * cloud request session, mirroring the failure path in BackupUploadErrorListener.
 */
package app.cloud;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.CloudRequestController;

public class BackupUploadSuccessListener implements Response.Listener<String> {
	public final BackupFileManager activity;

	public BackupUploadSuccessListener(BackupFileManager activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		Log.d(BackupUploadSuccessListener.class.toString(), "eLAN backup successfully uploaded");
		Toast.makeText(BackupFileManager.getContext(activity), BackupFileManager.getContext(activity).getString(R.string.upload_succesfull), Toast.LENGTH_LONG).show();
		CloudRequestController.INSTANCE.stopSession();
	}
}
