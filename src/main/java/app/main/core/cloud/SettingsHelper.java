/*
 * Runs a two-step pick. showBackupFiles lists the backup files in a picker, and the chosen name
 * comes back through onEvent tagged fileType. That opens a second picker listing the selected
 * eLANs as "ip:port". The second answer starts the upload of the remembered backup to the matching
 * eLAN. showBackupFiles must run first, because it sets the activity that the later steps use.
 */
package app.main.core.cloud;

import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.device.listener.ActionListener;
import app.loader.ElanContract;
import app.model.Device3;
import app.room.adapter.DevicePickerDialog;

import java.util.List;

/**
 * The upload of a stored eLAN backup: the file is picked from the backups in Downloads, then the
 * eLAN ("ip:port") that it goes to.
 */
public class SettingsHelper implements ActionListener {

    public ActivityOthersSettings activity;
    /**
     * Holds the file picked in the first step until an eLAN is picked in the second.
     */
    public String backupName;

    public void showBackupFiles(ActivityOthersSettings activity) {
        this.activity = activity;
        List<String> files = activity.deviceSelection.listBackupFiles();
        // With no backups the picker is never opened, and a short toast says so.
        if (files.isEmpty()) {
            Toast.makeText(activity, R.string.no_backup_files, Toast.LENGTH_SHORT).show();
            return;
        }
        DevicePickerDialog dialog = DevicePickerDialog.newInstance(files.toArray(new String[files.size()]), CallbackEvent.fileType);
        dialog.setListener(this);
        dialog.show(activity.getSupportFragmentManager(), "picker");
    }

    @Override
    public void onEvent(CallbackEvent event, Object value) {
        // A null value ends the flow, with nothing stored or sent.
        if (value == null) {
            return;
        }
        List<Device3> elans = ElanContract.getSelectedElans();
        if (event == CallbackEvent.fileType) {
            backupName = (String) value;
            String[] names = new String[elans.size()];
            for (int i = 0; i < elans.size(); i++) {
                names[i] = elans.get(i).ip + ":" + elans.get(i).port;
            }
            DevicePickerDialog dialog = DevicePickerDialog.newInstance(names, CallbackEvent.elanList);
            dialog.setListener(this);
            dialog.show(activity.getSupportFragmentManager(), "picker");
            return;
        }
        // Any event other than fileType is taken as the eLAN choice, and the value is matched
        // against each selected eLAN's "ip:port"; when none match, nothing is uploaded.
        for (Device3 elan : elans) {
            if (value.equals(elan.ip + ":" + elan.port)) {
                // The uploader's context is set to this activity just before the upload starts.
                activity.deviceSelection.context = activity;
                activity.deviceSelection.uploadBackup(backupName, activity.getSupportFragmentManager(), elan);
                return;
            }
        }
    }

    /**
     * The varargs form has an empty body, so events that arrive through it are dropped.
     */
    @Override
    public void onEvent(CallbackEvent event, Object... values) {
    }
}
