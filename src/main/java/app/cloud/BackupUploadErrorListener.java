/*
 * Reports a failed backup upload to the user with a toast chosen from the HTTP reply, then stops
 * the cloud request session whatever the outcome.
 */
package app.cloud;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.CloudRequestController;
import app.prefs.Formats;

public class BackupUploadErrorListener implements Response.ErrorListener {
	public final BackupFileManager activity;

	public BackupUploadErrorListener(BackupFileManager activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d(BackupUploadErrorListener.class.toString(), "eLAN backup upload failed");
		error.printStackTrace();
		// With no HTTP reply at all, the code skips all status handling and goes straight to the
		// generic failure toast at the end.
		if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                if (error.networkResponse.data != null) {
                    String str = Formats.decode(error.networkResponse.data);
                    // A 401 with a body shows the admin-privileges toast only when the parsed
                    // error code is 2; any other code shows no toast at all.
                    if (CommandSender.parseErrorCode(str) == 2) {
                        Toast.makeText(BackupFileManager.getContext(activity), R.string
                                .adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
					}
				} else {
                    // A 401 with no body is treated outright as missing admin privileges.
                    Toast.makeText(BackupFileManager.getContext(activity), R.string.adminPrivilegesRequired, Toast
                            .LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BackupFileManager.getContext(activity), BackupFileManager.getContext(activity).getString(R.string.upload_unsuccesfull), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(BackupFileManager.getContext(activity), BackupFileManager.getContext(activity).getString(R.string.upload_unsuccesfull), Toast.LENGTH_LONG).show();
		}
		// Reached on every branch, so the session is stopped even when no toast was shown.
		CloudRequestController.INSTANCE.stopSession();
	}
}
