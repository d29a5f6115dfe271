/*
 * Takes an event whose argument is a device address, looks up the matching device, stores it on
 * the backup manager and starts the backup download for it; a null argument or an unknown address
 * does nothing.
 */
package app.cloud;

import android.content.Context;

import app.device.listener.ActionListener;
import app.loader.ElanContract;
import app.model.Device3;

public class CloudMessageListener implements ActionListener {
	public final BackupFileManager activity;
	public final Context context;
	public final android.support.v4.app.FragmentManager dialog;

	public CloudMessageListener(BackupFileManager activity, Context context, android.support.v4.app.FragmentManager
			dialog) {
		this.activity = activity;
		this.context = context;
		this.dialog = dialog;
	}

	/**
	 * The varargs form is a no-op; only the single-argument form below acts on events.
	 */
	@Override
	public void onEvent(ActionListener.CallbackEvent event, Object... args) {

	}

	@Override
	public void onEvent(ActionListener.CallbackEvent event, Object args) {
		if (args != null) {
			String ip = (String) args;
			if (ip.contains(":")) {
				ip = ip.substring(0, ip.lastIndexOf(":"));
			}
			Device3 device = ElanContract.getByIp(ip);
			if (device != null) {
				BackupFileManager.setDevice(activity, device);
				BackupFileManager.startDownloadFor(activity, context, dialog);
			}

		}
	}
}
