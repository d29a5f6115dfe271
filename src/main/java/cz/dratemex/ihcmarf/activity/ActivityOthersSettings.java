/*
 * Settings screen that ties preference toggles and action rows to flags, and runs the firmware
 * update flow for a chosen controller. checkFirmwareUpdate fetches firmware info and passes this
 * activity as the callback. onInfoReceived then shows a device picker whose listener is given the
 * firmware array. selectFirmware picks the firmware whose model equals the device's fwType and
 * either uploads it at once or downloads it first, with onDownloadFinished going on to
 * uploadFirmware. The shared flags uploadInProgress, pickerShown, isVisible and downloadPending
 * coordinate these steps across callbacks and the activity lifecycle.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;

import app.smarthome.core.ui.BaseActivity;
import app.main.core.activity.ActionBarHelper;
import app.main.core.activity.FavouritesClickListener;
import app.main.core.activity.EpdevlabClickListener;
import app.main.core.activity.SyncTimeClickListener;
import app.main.core.activity.WeatherClickListener;
import app.main.core.activity.WhiteVersionClickListener;
import app.main.core.activity.MuteAlarmClickListener;
import app.main.core.activity.KeepAliveClickListener;
import app.main.core.activity.NotificationsClickListener;
import app.main.core.activity.DownloadUpdateClickListener;
import app.main.core.activity.UploadFirmwareClickListener;
import app.main.core.activity.DownloadSettingsClickListener;
import app.main.core.activity.UploadSettingsClickListener;
import app.main.core.activity.WebSocketOwner;
import app.main.core.activity.LicenseClickListener;
import app.main.core.activity.ResaveDevicesClickListener;
import app.main.core.activity.SceneDataHolder;
import app.main.core.activity.UploadErrorListener;
import app.main.core.activity.DevicePickedListener;

import app.cloud.CommandSender;
import app.cloud.BackupFileManager;
import app.cloud.FirmwareUtils;
import app.cloud.FirmwareInfo;
import app.main.core.cloud.SettingsHelper;
import app.prefs.CloudRequestController;
import app.prefs.FeatureFlags;
import app.prefs.Formats;
import app.device.listener.ActionListener;
import app.model.Device3;
import app.room.adapter.DevicePickerDialog;
import app.loader.SettingsTable;
import app.loader.ElanContract;

import java.net.HttpURLConnection;
import java.util.List;

public class ActivityOthersSettings extends BaseActivity implements FirmwareUtils.InfoCallback, FirmwareInfo.DownloadListener {

    public ActionBarHelper actionBarHelper = new ActionBarHelper();
    /**
     * Firmware chosen by selectFirmware; uploadFirmware reads the upload body from it, and
     * onFirmwareUploaded deletes it when downloadPending is set.
     */
    public FirmwareInfo firmwareSource;
    /**
     * True when the chosen firmware had to be downloaded during this flow; false when a copy that
     * was already stored was used.
     */
    public boolean downloadPending = false;
    public BackupFileManager deviceSelection = new BackupFileManager();
    public SettingsHelper settingsHelper = new SettingsHelper();
    /**
     * Stops uploadFirmware from starting a second upload; both the success and the failure
     * handlers clear it.
     */
    public boolean uploadInProgress = false;
    /**
     * Set when onInfoReceived shows the picker and cleared in selectFirmware, so at most one
     * picker is open at a time.
     */
    public boolean pickerShown = false;
    /**
     * True between onResume and onPause or onSaveInstanceState; onInfoReceived shows the picker
     * only while it is true.
     */
    public boolean isVisible = false;
    public int requestCount = 0;
    public TextView updateFirmwareTxt;
    /**
     * Read once in onCreate from the enableWhite flag; it chooses the layout and the colour pair
     * used for updateFirmwareTxt.
     */
    public boolean whiteTheme = false;


    /**
     * Success handler: clears the upload guard, ends the session, marks no update as available and
     * starts RequestService with a configuration request.
     */
    public final void onFirmwareUploaded() {
        uploadInProgress = false;
        Log.d(ActivityOthersSettings.class.toString(), "Firmware successfully uploaded");
        Toast.makeText(getApplicationContext(),
                getString(R.string.update_sucessful),
                Toast.LENGTH_LONG
        ).show();
        CloudRequestController
                .INSTANCE.stopSession();
        FeatureFlags.INSTANCE.setBoolean("pref_update_available", Boolean.FALSE);
        // Only a copy fetched during this flow is deleted; a copy that was already stored when
        // selectFirmware ran is kept.
        if (downloadPending)
            firmwareSource.delete(getApplicationContext());
        startService(
                new Intent(this, RequestService.class)
                        .putExtra("requestType", RequestService.RequestType.configuration)
        );
    }


    /**
     * Entry point of the update flow: restarts the session with the checking message, then passes
     * this activity as the InfoCallback whose onInfoReceived continues the flow.
     */
    public final void checkFirmwareUpdate() {

        CloudRequestController
                .INSTANCE.restartSession(R.string.update_checking_update, getSupportFragmentManager(), "TAG");
        FirmwareUtils.fetchFirmwareInfo(this, getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing ActivityAdvancedSettings by finishing the
        // activities above it instead of stacking a new copy; onClick does the same.
        startActivity(new Intent(this, ActivityAdvancedSettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onClick(View v) {
        ActivityOthersSettings.this.startActivity(new Intent(ActivityOthersSettings.this, ActivityAdvancedSettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application.applyStyle(this);

        // Same flag as the layout choice below; it is stored so onResume can pick colours without
        // reading it again.
        whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));

        if(FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite)))
            setContentView(R.layout.white_activity_other_settings);
        else
            setContentView(R.layout.activity_other_settings);

        CheckedTextView chckFavouritesPref = (CheckedTextView) findViewById(R.id.favourites);
        chckFavouritesPref.setOnClickListener(new FavouritesClickListener(this, chckFavouritesPref));
        chckFavouritesPref.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.favouritesAfterStartKey)));

        CheckedTextView chkdevlab = (CheckedTextView) findViewById(R.id.epdevlab);
        chkdevlab.setOnClickListener(new EpdevlabClickListener(this, chkdevlab));
        chkdevlab.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.epdevlab)));
        // The toggle is wired and initialised but hidden; the same holds for the mute-alarm and
        // keep-alive toggles below.
        chkdevlab.setVisibility(View.GONE);

        CheckedTextView chckbSyncTime = (CheckedTextView) findViewById(R.id.syncTime);
        chckbSyncTime.setOnClickListener(new SyncTimeClickListener(this, chckbSyncTime));
        chckbSyncTime.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.syncTime)));

        CheckedTextView chckbShowWeather = (CheckedTextView) findViewById(R.id.showWeather);
        chckbShowWeather.setOnClickListener(new WeatherClickListener(this, chckbShowWeather));
        chckbShowWeather.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWeather)));

        CheckedTextView chckbWhiteVersion = (CheckedTextView) findViewById(R.id.selectwhiteVersion);
        chckbWhiteVersion.setOnClickListener(new WhiteVersionClickListener(this, chckbWhiteVersion));
        chckbWhiteVersion.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite)));

        CheckedTextView chckbMuteAlarm = (CheckedTextView) findViewById(R.id.muteAlarm);
        chckbMuteAlarm.setOnClickListener(new MuteAlarmClickListener(this, chckbMuteAlarm));
        chckbMuteAlarm.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.muteAlarmAndVibrator)));
        chckbMuteAlarm.setVisibility(View.GONE);

        CheckedTextView chckbKeepAlive = (CheckedTextView) findViewById(R.id.keepAlive);
        chckbKeepAlive.setOnClickListener(new KeepAliveClickListener(this, chckbKeepAlive));
        // Unlike the other toggles, this state is read from SettingsTable rather than
        // FeatureFlags.
        chckbKeepAlive.setChecked(SettingsTable.getBoolean(getString(R.string.keepAppAliveAfterForceClose)));
        chckbKeepAlive.setVisibility(View.GONE);

        CheckedTextView chckbNotifications = (CheckedTextView) findViewById(R.id.notifications);
        chckbNotifications.setOnClickListener(new NotificationsClickListener(this, chckbNotifications));
        chckbNotifications.setChecked(FeatureFlags.INSTANCE.isEnabled(getString(R.string.firebaseSubscribe)));

        RelativeLayout rlDownloadFirmware = (RelativeLayout) findViewById(R.id.rl_downloadUpdate);
        rlDownloadFirmware.setOnClickListener(new DownloadUpdateClickListener(this));

        RelativeLayout rlUploadFirmware = (RelativeLayout) findViewById(R.id.rl_uploadFirmware);
        rlUploadFirmware.setOnClickListener(new UploadFirmwareClickListener(this));

        rlUploadFirmware.setVisibility(View.VISIBLE);

        updateFirmwareTxt = (TextView) findViewById(R.id.updateFirmwareTxt);
        // Red marks a pending update, and grey or white means none; onResume repeats the same
        // choice.
        if (FeatureFlags.INSTANCE.isEnabled("pref_update_available"))
            updateFirmwareTxt.setTextColor(whiteTheme ? getResources().getColor(R.color.w_red_ele) : getResources().getColor(R.color.b_red_ele));
        else
            updateFirmwareTxt.setTextColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(R.color.white));

        RelativeLayout rlDownloadSettings = (RelativeLayout) findViewById(R.id.rl_downloadSettings);
        rlDownloadSettings.setOnClickListener(new DownloadSettingsClickListener(this));

        RelativeLayout rlUploadSettings = (RelativeLayout) findViewById(R.id.rl_uploadSettings);
        rlUploadSettings.setOnClickListener(new UploadSettingsClickListener(this));

        RelativeLayout rlGuide = (RelativeLayout) findViewById(R.id.guide);
        rlGuide.setOnClickListener(new WebSocketOwner(this));

        RelativeLayout rlLicense = (RelativeLayout) findViewById(R.id.license);
        rlLicense.setOnClickListener(new LicenseClickListener(this));

        RelativeLayout rlResaveDevices = (RelativeLayout) findViewById(R.id.resaveDevices);
        rlResaveDevices.setOnClickListener(new ResaveDevicesClickListener(this));

        // The resave-devices row is hidden while the CLOUD_CONNECTED flag is set.
        if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED")) rlResaveDevices.setVisibility(View.GONE);

        TextView txtVersion = (TextView) findViewById(R.id.appVersion);
        // findViewById returns null if the inflated layout has no appVersion view; the catch lets
        // onCreate continue to the action bar setup.
        try {
            txtVersion.setText(getString(R.string.version) + " 1.1.097");
        } catch (NullPointerException nullEx) {
            nullEx.printStackTrace();
        }

        setLeftControlText(R.string.back);

        actionBarHelper.setup();

        // Styles the first child of the content frame, which is the root of the inflated layout,
        // under mainLayout.
        if (Application.hasMainLayout()) {
            ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            Application.applyStyle(root, R.id.mainLayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        Application.applyStyle(getWindow().getDecorView());

        // Recomputed on every resume because the update flag may change while the screen is away,
        // for example when a successful upload or a failed firmware match clears it.
        if (FeatureFlags.INSTANCE.isEnabled("pref_update_available"))
            updateFirmwareTxt.setTextColor(whiteTheme ? getResources().getColor(R.color.w_red_ele) : getResources().getColor(R.color.b_red_ele));
        else
            updateFirmwareTxt.setTextColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(R.color.white));

        isVisible = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isVisible is cleared here because the screen is being stopped, so onInfoReceived
        // does not try to show the picker after state is saved.
        isVisible = false;
    }

    /**
     * Substring match, so model variants with suffixes pass: RFSTI-11G contains RFSTI, and
     * RFTI-10B contains RFTI.
     */
    public final boolean isSupportedModel(String model) {
        return model.contains("RFSTI") || model.contains("RFTI") || model.contains("RFTC") || model.contains("RFATV");
    }

    /**
     * Exact match only; both names listed here also pass isSupportedModel, since each contains a
     * supported prefix.
     */
    public final boolean isLegacyModel(String model) {
        return model.equals("RFSTI-11G") || model.equals("RFTI-10B");
    }

    public final void uploadFirmware(final Device3 elan) {
        CloudRequestController
                .INSTANCE.stopSession();
        if (uploadInProgress) return;
        if (elan == null) return;
        uploadInProgress = true;
        //1. Získat BLOB
        //2. Získat adresu elanu/UrL
        //3. uploadnout klasickým postem na URL
        CloudRequestController.INSTANCE.restartSession(R.string.update_uploading_update, getSupportFragmentManager(), "TAG");
        Log.d(ActivityOthersSettings.class.toString(), "FW update upload starting");
        CommandSender.INSTANCE.send(1, "http://" + elan.ip + ":" + elan.port + "/api/firmware", firmwareSource.getUploadBody(getApplicationContext()), new SceneDataHolder(this), new UploadErrorListener(this));
    }

    /**
     * The message depends on the Volley response: no response or a non-401 status gives the
     * generic failure toast. A 401 without a body gives the admin-rights toast, and a 401 with a
     * body shows that toast only when CommandSender reports error code 2; otherwise no toast
     * appears. The session ends in every case.
     */
    public final void onUploadFailed(VolleyError error) {
        uploadInProgress = false;
        Log.d(ActivityOthersSettings.class.toString(), "FW update failed", error);
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.update_unsucessful),
                    Toast.LENGTH_LONG
            ).show();
        } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (response.data == null) {
                Toast.makeText(getApplicationContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
            } else {
                if (CommandSender.getErrorCode(Formats.toJson(response.data)) == 2) {
                    Toast.makeText(getApplicationContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.update_unsucessful),
                    Toast.LENGTH_LONG
            ).show();
        }
        CloudRequestController
                .INSTANCE.stopSession();
        error.printStackTrace();
    }

    @Override
    public void onInfoReceived(final FirmwareInfo[] firmwares) {//klasická smyčka
        // Picker entries are ip:port strings in the same order as the selected list, so entry i
        // describes elans.get(i).
        List<Device3> elans = ElanContract.getSelectedElans();
        String[] names = new String[elans.size()];
        for (int i = 0; i < elans.size(); i++) {
            names[i] = elans.get(i).ip + ":" + elans.get(i).port;
        }
        // The dialog is built even when it will not be shown.
        DevicePickerDialog dialogView = DevicePickerDialog.newInstance(names, ActionListener.CallbackEvent.elanList);
        dialogView.setListener(new DevicePickedListener(this, firmwares));
        // A picker is shown only while the screen is visible and no picker is already open;
        // otherwise the session ends and this result is dropped.
        if (isVisible && !pickerShown) {
            dialogView.show(getSupportFragmentManager(), "picker");
            pickerShown = true;
        } else {
            CloudRequestController
                    .INSTANCE.stopSession();
        }
    }

    @Override
    public void onDownloadFinished(boolean succeeded, Device3 elan) {
        if (!succeeded)
            CloudRequestController
                    .INSTANCE.stopSession();
        else
            uploadFirmware(elan);
    }

    /**
     * Handles the device chosen in the picker; a null device ends the session. It takes the first
     * non-null firmware whose model equals the device's fwType, e.g. fwType RFSTI-11G matches only
     * an entry with exactly that model.
     */
    public final void selectFirmware(final FirmwareInfo[] firmwares, Device3 elan) {
        if (pickerShown) pickerShown = false;
        if (elan == null) {
            CloudRequestController
                    .INSTANCE.stopSession();
            return;
        }
        //Porovnání výsledků.. nejdřív probíhne jenom v případě, že cil data mají správný model.
        for (FirmwareInfo fw : firmwares) {
            if (fw != null && fw.getModel().equals(elan.fwType)) {
                firmwareSource = fw;
                // A stored copy is uploaded at once; otherwise the download starts with this
                // activity as listener, and onDownloadFinished continues the flow.
                if (fw.isDownloaded(getApplicationContext())) {
                    downloadPending = false;
                    uploadFirmware(elan);
                } else {
                    CloudRequestController
                            .INSTANCE.sendRequest(R.string.update_downloading_update, getSupportFragmentManager(), "TAG");
                    downloadPending = true;
                    fw.setDownloadListener(this);
                    fw.download(this, elan);
                }
                return;
            }
        }
        //Pokud dorazíme až sem, znamená to, že jsme žádný správný not null neshledali
        FeatureFlags.INSTANCE.setBoolean("pref_update_available", Boolean.FALSE);
        FirmwareUtils.removeStoredFirmware(getApplicationContext());
        findViewById(R.id.rl_uploadFirmware).setVisibility(View.GONE);
        CloudRequestController
                .INSTANCE.stopSession();
        Toast.makeText(getApplicationContext(),
                getString(R.string.update_unsucessful),
                Toast.LENGTH_LONG
        ).show();
    }


}
