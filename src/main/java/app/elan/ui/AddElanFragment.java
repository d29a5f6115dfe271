/*
 * Dialog fragment that shows an ELAN device's name, address and port read-only, takes a cloud
 * email and password, and writes them to the device. Each onResume sends a login request to the
 * device's LogAuth.shtml page. A valid save registers a broadcast receiver, marks the device
 * selected and persists it, restarts WebSocketService and posts the settings to /set_cloud.
 * Response, error and timeout handlers reach the fragment's fields through the static accessors.
 * While cloudEnabled stays false, going back, dismissing or destroying resets elan.selected to
 * false and persists it.
 */
package app.elan.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.cloud.CommandSender;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.CloudRequestController;
import app.prefs.FeatureFlags;
import app.prefs.Formats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Dialog fragment for configuring cloud access of an ELAN device.
 */

public class AddElanFragment extends DialogFragment implements View.OnClickListener {

    /**
     * saveCloudSettings replaces the replaceName and replacePassword tokens with the encoded
     * credentials; the other fields are sent as written.
     */
    public static String cloudParamsTemplate = "CLEN=1&CLNAME=replaceName&CLPASS=replacePassword&CLMANIP=0&CLIP=0&CLPORT=0";
    /**
     * Appended to the package name to form the action the cloud receiver is registered for.
     */
    public static String cloudReceiverAction = "CLOUD_CONNECT_RECEIVER";

    public Device3 elan;
    public EditText usernameField;
    public TextInputEditText passwordField;
    /**
     * Cleared by startTimeout; other classes read and change it through getRequestPending and
     * setRequestPending.
     */
    public boolean requestPending = false;
    /**
     * Starts from elan.selected; while false, closing the dialog or destroying the fragment
     * reverts the device's selection.
     */
    public boolean cloudEnabled = false;
    public boolean whiteTheme = false;
    public Dialog waitDialog;
    public Handler timeoutHandler;
    public Runnable timeoutRunnable;

    /**
     * Registered in saveCloudSettings; unregistered in onPause or through releaseCloudReceiver.
     */
    public BroadcastReceiver cloudReceiver = new CloudConnectReceiver(this);

    // Accessors used by the fragment's receiver, listeners and runnable
    public static boolean getRequestPending(AddElanFragment fragment) {
        return fragment.requestPending;
    }

    public static boolean getCloudEnabled(AddElanFragment fragment) {
        return fragment.cloudEnabled;
    }

    public static Device3 getElan(AddElanFragment fragment) {
        return fragment.elan;
    }

    public static void releaseCloudReceiver(AddElanFragment fragment) {
        fragment.unregisterCloudReceiver();
    }

    public static EditText getUsernameField(AddElanFragment fragment) {
        return fragment.usernameField;
    }

    public static Dialog getWaitDialog(AddElanFragment fragment) {
        return fragment.waitDialog;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setRequestPending(AddElanFragment fragment, boolean requestPending) {
        fragment.requestPending = requestPending;
        return requestPending;
    }

    /**
     * Creates new instance of this fragment with given ELAN device
     * @param elan Device associated with this fragment
     * @return Fragment
     */
    public static AddElanFragment newInstance(Device3 elan){
        // The device travels in the arguments bundle under the key "elan", which onCreate reads
        // back, including when the system recreates the fragment.
        AddElanFragment addElanFragment = new AddElanFragment();
        Bundle elanWrap = new Bundle();
        elanWrap.putParcelable("elan", elan);
        addElanFragment.setArguments(elanWrap);
        return addElanFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        elan = getArguments().getParcelable("elan");
        // If no device was passed, cloudEnabled keeps its default of false.
        if (elan != null) this.cloudEnabled = elan.selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(whiteTheme ? R.layout.white_frag_add_elan : R.layout.frag_add_elan, container, false);

        // The connection fields are filled from the device and disabled, so they only display it.
        EditText ipName = (EditText) view.findViewById(R.id.ipName);
        ipName.setText(elan.name);
        ipName.setEnabled(false);

        EditText ipAddress = (EditText) view.findViewById(R.id.ipAddress);
        ipAddress.setText(elan.ip);
        ipAddress.setRawInputType(InputType.TYPE_CLASS_PHONE);
        ipAddress.setEnabled(false);

        EditText ipPort = (EditText) view.findViewById(R.id.ipPort);
        ipPort.setText(elan.port+"");
        ipPort.setEnabled(false);

        usernameField = (EditText) view.findViewById(R.id.username);
        passwordField = (TextInputEditText) view.findViewById(R.id.password);

        // The layout's reboot, MAC and firmware-version rows are hidden in this dialog.
        view.findViewById(R.id.elan_reboot).setVisibility(View.GONE);
        view.findViewById(R.id.elan_reboot_title).setVisibility(View.GONE);
        view.findViewById(R.id.elan_mac_title).setVisibility(View.GONE);
        view.findViewById(R.id.elan_mac).setVisibility(View.GONE);
        view.findViewById(R.id.elan_fw_version_title).setVisibility(View.GONE);
        view.findViewById(R.id.elan_fw_version).setVisibility(View.GONE);

        // Both Save and the left control box are handled by onClick.
        view.findViewById(R.id.save).setOnClickListener(this);

        setupControlBoxLeft(view, R.string.back);

        if (Application.shouldAdjustLayout()){
            Application.adjustLayout(view, R.id.mainLayout);
        }

        return view;
    }

    public final void setupControlBoxLeft(View view, int textResId){
        TextView text = (TextView) view.findViewById(R.id.controlBoxLeftText);
        text.setText(getString(textResId));
        ImageView imageView = (ImageView) view.findViewById(R.id.controlBoxLeftImage);
        // The icon depends on the theme, just as the layout does.
        imageView.setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.controlBoxLeft:
                // Back closes the dialog; onDismiss then runs the same deselect step again.
                getDialog().dismiss();
                if (!cloudEnabled){
                    elan.selected = false;
                    ElanContract.updateSelected(elan);
                }
                break;
            case R.id.save:
                // Nothing is sent unless all three fields pass validation.
                if (validateInput()){
                    saveCloudSettings();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so ConnectTimeoutRunnable cannot run after the fragment is
        // destroyed.
        if (timeoutHandler != null && timeoutRunnable != null){
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        if (!cloudEnabled){
            elan.selected = false;
            ElanContract.updateSelected(elan);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login request is sent again every time the fragment comes back to the foreground.
        requestLogin();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing always drops the receiver; a later save registers it again.
        unregisterCloudReceiver();
    }

    public final boolean validateInput(){
        // Checks run in order: empty username, then a username that is not an email address, then
        // an empty password. Only the first failure is shown as a toast.
        if (TextUtils.isEmpty(usernameField.getText())){
            Toast.makeText(getActivity(), getString(R.string.fillName), Toast.LENGTH_SHORT).show();
        }else if (!Patterns.EMAIL_ADDRESS.matcher(usernameField.getText().toString()).matches()){
            Toast.makeText(getActivity(), getString(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(passwordField.getText())){
            Toast.makeText(getActivity(), getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
        }else {
            return true;
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is also kept in waitDialog so that helpers can reach it through
        // getWaitDialog.
        waitDialog = new Dialog(getActivity(), whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);
        waitDialog.setCanceledOnTouchOutside(true);
        waitDialog.setCancelable(true);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (!whiteTheme)
            waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // The fragment is its own dismiss listener, so onDismiss does the timeout and selection
        // cleanup.
        waitDialog.setOnDismissListener(this);
        return waitDialog;
    }

    public void startTimeout(){
        // Restarts the wait session, clears requestPending and schedules ConnectTimeoutRunnable.
        CloudRequestController.INSTANCE.restartSession(R.string.waitPls, getChildFragmentManager(), "waitDialog");
        requestPending = false;
        timeoutHandler = new Handler();
        timeoutRunnable = new ConnectTimeoutRunnable(this);
        // 30 * 1000 ms means the runnable fires after 30 seconds unless onDismiss or onDestroy
        // removes it first.
        timeoutHandler.postDelayed(timeoutRunnable, 30 * 1000);
    }

    public final void requestLogin(){
        CloudRequestController.INSTANCE.restartSession(R.string.waitPls, getChildFragmentManager(), "waitDialog");

        String authUrl = "http://" + elan.ip + ":" + elan.port + "/LogAuth.shtml";
        final String url = authUrl;
        CommandSender.INSTANCE.sendRequest(0, null, url, new LoginResponseListener(this), new LoginErrorListener(this), null);
    }

    public final void saveCloudSettings(){
        try {
            // The receiver is registered before the request is sent, so a broadcast that arrives
            // during the request is received.
            getActivity().registerReceiver(cloudReceiver,
                    new IntentFilter(getActivity().getPackageName() + cloudReceiverAction));

            String username = URLEncoder.encode(usernameField.getText().toString(), "UTF-8");
            String password = Formats.encode(Formats.encode(passwordField.getText().toString()));

            String authUrl = "http://" + elan.ip + ":" + elan.port + "/set_cloud";
            final String url = authUrl;
            final String cloudSettings = cloudParamsTemplate
                    .replace("replaceName", username)
                    .replace("replacePassword", password);
            // The device is marked selected and persisted before the response comes back; it is
            // reverted on close if cloudEnabled is still false by then.
            elan.selected = true;

            ElanContract.updateSelected(elan);
            // Stopping and then starting WebSocketService restarts it for the changed device
            // selection.
            getActivity().stopService(new Intent(getActivity(), WebSocketService.class));
            getActivity().startService(new Intent(getActivity(), WebSocketService.class));

            CloudRequestController.INSTANCE.restartSession(R.string.waitPls, getChildFragmentManager(), "waitDialog");
            CommandSender.INSTANCE.sendStringRequest(1, url, cloudSettings, new CloudSaveResponseListener(this),
                    new CloudSaveErrorListener(this));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the wait session is stopped and a toast is shown; the receiver
            // stays registered until onPause.
            CloudRequestController.INSTANCE.stopSession();
            Toast.makeText(getActivity(), R.string.unexpectedError, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The same cleanup as onDestroy, because the dialog can be closed without the fragment
        // being destroyed.
        if (timeoutHandler != null && timeoutRunnable != null){
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (!cloudEnabled) {
            elan.selected = false;
            ElanContract.updateSelected(elan);
        }
    }

    /**
     * goHome is handed to ConfigureDialogClickListener, which runs when Ok is pressed.
     */
    public void showConfigureDialog(String message, final boolean goHome){
        AlertDialog okDialog = new AlertDialog.Builder(getActivity(), R.style.MaterialDialog)
                .setTitle(getString(R.string.configureCloud))
                .setMessage(message)
                .setPositiveButton("Ok", new ConfigureDialogClickListener(this, goHome))
                .create();

        okDialog.show();
    }

    public final void unregisterCloudReceiver(){
        try {
            // The exception is ignored because onPause calls this even when Save was never pressed
            // and the receiver was never registered.
            getActivity().unregisterReceiver(cloudReceiver);
        }catch (Exception e){}
    }

}
