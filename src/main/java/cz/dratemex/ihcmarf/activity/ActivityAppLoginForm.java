/*
 * Drives cloud sign-in, account registration, registration finalization with a token, and password
 * reset. Input is validated locally, then each request is sent by starting the CloudRPCProtocol
 * service with a CloudMethod in the intent extras. Answers arrive as package-prefixed broadcasts,
 * handled by nine receiver objects that are registered in onResume and removed in onPause. The
 * flags registerMode, tokenMode and forgetPass select which controls updateLayout shows and what
 * the sign-in, create-account and left control buttons do. Credentials and the remember choice
 * persist through FeatureFlags, and cloud tables are wiped when the screen is created or the user
 * skips.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.cloud.CloudBackgroundUpdates;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.activity.CloudBadCredentialsReceiver;
import app.activity.CloudConnFailReceiver;
import app.activity.CloudConnSuccessReceiver;
import app.activity.CloudDownloadFailedReceiver;
import app.activity.CloudDownloadStartReceiver;
import app.activity.CloudDownloadSuccessReceiver;
import app.activity.CloudRegistrationFailedReceiver;
import app.activity.CloudRegistrationResponseReceiver;
import app.activity.CloudSignoutReceiver;
import app.activity.ControlBoxFragmentActivity;
import app.activity.TermsDialogListener;
import app.prefs.CloudRequestController;
import app.prefs.FeatureFlags;
import app.device.listener.ActionListener;
import app.room.adapter.DevicePickerDialog;
import app.loader.CloudDeviceContract;
import app.loader.CloudRoomContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.CloudSceneContract;
import app.loader.ScheduleContract;
import app.loader.SceneTable;

import java.util.regex.Pattern;

public class ActivityAppLoginForm extends ControlBoxFragmentActivity implements View.OnClickListener{

    public Button signInButton;
    public EditText userField;
    public TextInputEditText passwordField;
    public EditText tokenField;
    public CheckedTextView rememberPass;
    /**
     * These mode flags are shared by onClick and updateLayout. tokenMode takes precedence over
     * registerMode in the layout, and forgetPass turns a register submit into a password reset.
     * fromGuide decides where skip leads, and signedOut and qrMode record a sign-out launch and a
     * returned scan.
     */
    public boolean registerMode = false, tokenMode = false, fromGuide = false, signedOut = false, forgetPass = false, qrMode = false;
    public boolean whiteTheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);

        whiteTheme = FeatureFlags.INSTANCE.getBoolean(getString(R.string.enableWhite));
        if (whiteTheme)
            setContentView(R.layout.white_activity_app_login_form);
        else
            setContentView(R.layout.activity_app_login_form);

        // The extra is read only when it is present, so a plain launch keeps fromGuide false and
        // skip goes to the main screen.
        if (getIntent().hasExtra("fromGuide"))
            fromGuide = getIntent().getBooleanExtra("fromGuide", false);

        userField = (EditText)findViewById(R.id.username);
        passwordField = (TextInputEditText) findViewById(R.id.password);
        tokenField = (EditText)findViewById(R.id.token);
        rememberPass = (CheckedTextView)findViewById(R.id.rememberPassword);

        signInButton = (Button)findViewById(R.id.signIn);

        signInButton.setOnClickListener(this);
        findViewById(R.id.createAccount).setOnClickListener(this);
        findViewById(R.id.forgotPasswordLayout).setOnClickListener(this);
        findViewById(R.id.scanQRBtn).setOnClickListener(this);
        findViewById(R.id.tokenBtn).setOnClickListener(this);
        findViewById(R.id.agreeTermsOfService).setOnClickListener(this);

        rememberPass.setOnClickListener(this);

        // Cloud rooms, room-device links, cloud scenes and cloud-flagged schedules are cleared
        // every time this screen is created, before any sign-in result can arrive.
        CloudRoomContract.deleteAll();
        CloudRoomDeviceContract.deleteAll();
        SceneTable.deleteByCloud(true);
        CloudSceneContract.deleteAll();
        ScheduleContract.deleteByCloudFlag(true);

        // A sign-out launch sends the signout request and stops both cloud services. Any other
        // launch clears the stored auth key and connected flag, then stops and starts the socket
        // service so it is restarted after that state is cleared.
        if (getIntent().getBooleanExtra("signout", false)){
            signedOut = true;
            startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.signout));
            stopService(new Intent(ActivityAppLoginForm.this, CloudWebSocketService.class));
            stopService(new Intent(ActivityAppLoginForm.this, CloudBackgroundUpdates.class));
        } else {
            FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY", "");
            FeatureFlags.INSTANCE.put("CLOUD_CONNECTED", false);
            Application.getAppContext().stopService(new Intent(Application.getAppContext(), CloudWebSocketService.class));
            Application.getAppContext().startService(new Intent(Application.getAppContext(), CloudWebSocketService.class));
        }

        // The right control is skip and the left is back. The left one stays hidden until register
        // or token mode makes updateLayout show it.
        setRightControlText(R.string.skip);
        setLeftControlText(R.string.back);
        findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);

        userField.setText(FeatureFlags.INSTANCE.getString("CLOUD_USER"));

        // With remember off, the stored password is blanked here, even though every sign-in
        // attempt writes it again. An unremembered password therefore lasts only until this screen
        // is next created.
        if (FeatureFlags.INSTANCE.getBoolean(getString(R.string.rememberPassword))){
            passwordField.setText(FeatureFlags.INSTANCE.getString("CLOUD_PASSWORD"));
            rememberPass.setChecked(true);
        }
        else {
            FeatureFlags.INSTANCE.put("CLOUD_PASSWORD","");
            rememberPass.setChecked(false);
        }

        //Tablet layout adjustments
        if (Application.isTablet()) {
            ViewGroup group = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            Application.applyTabletLayout(group, R.id.loginLayout);
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        startActivity(new Intent(ActivityAppLoginForm.this, ActivitySettings.class));
        return false;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Each action name is the package name with a suffix appended, so senders must build the
        // same string. Registering here, before updateLayout, means results are handled only while
        // the screen is in front, and the controls match the current flags on each return.
        registerReceiver(connSuccessReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_SUCCESS"));
        registerReceiver(badCredentialsReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_BAD_CREDENTIALS"));
        registerReceiver(connFailReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
        registerReceiver(signoutReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_SIGNOUT"));
        registerReceiver(downloadStartReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_START"));
        registerReceiver(downloadSuccessReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_SUCCESS"));
        registerReceiver(downloadFailedReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_DOWNLOAD_FAILED"));
        registerReceiver(registrationResponseReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE"));
        registerReceiver(registrationResponseFailedReceiver, new IntentFilter(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));

        updateLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from these calls is ignored rather than thrown out of onPause.
        try {
            unregisterReceiver(connSuccessReceiver);
            unregisterReceiver(badCredentialsReceiver);
            unregisterReceiver(connFailReceiver);
            unregisterReceiver(signoutReceiver);
            unregisterReceiver(downloadStartReceiver);
            unregisterReceiver(downloadSuccessReceiver);
            unregisterReceiver(downloadFailedReceiver);
            unregisterReceiver(registrationResponseReceiver);
            unregisterReceiver(registrationResponseFailedReceiver);
        } catch (Exception ignored){
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.controlBoxLeft:
                // Back from a sub-mode first resets the user field to an e-mail input type, then
                // restores the sign-in state.
                userField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (tokenMode) {
                    // When the user came from forgot password, the typed e-mail is kept. Otherwise
                    // the user field is emptied on leaving token mode.
                    if (!forgetPass)
                        userField.setText("");
                    tokenMode = false;
                    updateLayout();
                    if (forgetPass)
                        forgetPass = false;
                } else {
                    // Leaving register mode restores the saved user name and, if remember is on,
                    // the saved password, the same way onCreate does.
                    registerMode = false;
                    updateLayout();
                    userField.setText(FeatureFlags.INSTANCE.getString("CLOUD_USER"));

                    if (FeatureFlags.INSTANCE.getBoolean(getString(R.string.rememberPassword))){
                        passwordField.setText(FeatureFlags.INSTANCE.getString("CLOUD_PASSWORD"));
                        rememberPass.setChecked(true);
                    }
                    else {
                        FeatureFlags.INSTANCE.put("CLOUD_PASSWORD","");
                        rememberPass.setChecked(false);
                    }
                    if (forgetPass)
                        forgetPass = false;
                }
                break;
            case R.id.controlBoxRight:
                // Skip first signs out if the session is marked connected. It then clears cloud
                // devices along with the other cloud tables before leaving.
                if (FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED"))
                    startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.signout));

                CloudDeviceContract.deleteAll();
                CloudRoomContract.deleteAll();
                CloudRoomDeviceContract.deleteAll();
                SceneTable.deleteByCloud(true);
                ScheduleContract.deleteByCloudFlag(true);

                // From the guide, skip resumes it at page 6. Otherwise the main screen opens, and
                // the tablet activity is chosen by device type.
                if (fromGuide)
                    startActivity(new Intent(Application.getAppContext(), ActivityApplicationGuide.class).putExtra("toPageNo", 6));
                else {
                    //Init main activity if tablet
                    if (Application.isTablet())
                        startActivity(new Intent(Application.getAppContext(), ActivityMainTablet.class));
                    else
                        startActivity(new Intent(Application.getAppContext(), ActivityMain.class));
                }
                break;
            case R.id.signIn:
                // Token mode finalizes a registration. The password and token must be filled, and
                // the password must pass isPasswordValid, before the e-mail, password and token
                // are sent together.
                if (tokenMode){
                    if (TextUtils.isEmpty(passwordField.getText())) {
                        Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(tokenField.getText())) {
                        Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillToken), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!isPasswordValid(passwordField.getText().toString())) {
                        Toast.makeText(ActivityAppLoginForm.this, getString(R.string.passwordRegex), Toast.LENGTH_LONG).show();
                        return;
                    }

                    startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class)
                            .putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.registerFinalize)
                            .putExtra("INTENT_CLOUD_REGISTRATION_MAIL", userField.getText().toString())
                            .putExtra("INTENT_CLOUD_REGISTRATION_PASS", passwordField.getText().toString())
                            .putExtra("INTENT_CLOUD_REGISTRATION_TOKEN", tokenField.getText().toString()));

                } else {
                    // When a session is already connected, Sign in skips the credential checks and
                    // only asks for the device list.
                    if (FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED"))
                        startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.getDevices));
                    else {
                        if (TextUtils.isEmpty(userField.getText())) {
                            Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillName), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(passwordField.getText())) {
                            Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CloudRequestController.INSTANCE.startSession(R.string.signingInDialog, fragmentManager(), "login", false);

                        // The auth intent carries no extras besides the method, so the user and
                        // password are written to the preferences just before it is sent. The
                        // password is stored here whether or not remember is checked.
                        FeatureFlags.INSTANCE.put("CLOUD_USER", userField.getText().toString());
                        FeatureFlags.INSTANCE.put("CLOUD_PASSWORD", passwordField.getText().toString());

                        startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.auth));
                    }
                }
                break;
            case R.id.createAccount:
                // Create account takes two presses. The first switches to register mode with an
                // empty user field. The second checks the e-mail against the platform address
                // pattern and sends register, or resetPassword if forgetPass is set.
                if (registerMode){
                    if (TextUtils.isEmpty(userField.getText())) {
                        Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillEmail), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!Patterns.EMAIL_ADDRESS.matcher(userField.getText().toString()).matches()) {
                        Toast.makeText(ActivityAppLoginForm.this, getString(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (forgetPass)
                        startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.resetPassword)
                                .putExtra("INTENT_CLOUD_REGISTRATION_MAIL", userField.getText().toString()));
                    else
                        startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.register)
                                .putExtra("INTENT_CLOUD_REGISTRATION_MAIL", userField.getText().toString()));
                } else {
                    userField.setText("");
                    registerMode = true;
                    updateLayout();
                }
                break;
            case R.id.forgotPasswordLayout:
                // forgetPass is set before the checks, so it stays true even when a check fails. A
                // later create-account submit then sends resetPassword until the left control
                // clears the flag.
                forgetPass = true;

                if (TextUtils.isEmpty(userField.getText())) {
                    Toast.makeText(ActivityAppLoginForm.this, getString(R.string.fillEmail), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(userField.getText().toString()).matches()) {
                    Toast.makeText(ActivityAppLoginForm.this, getString(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
                    return;
                }

                startService(new Intent(ActivityAppLoginForm.this, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.resetPassword)
                        .putExtra("INTENT_CLOUD_REGISTRATION_MAIL", userField.getText().toString()));
                updateLayout();
                break;
            case R.id.tokenBtn:
            // Both buttons launch the same QR scanner with beep and barcode image capture turned
            // off. The result comes back through onActivityResult.
            case R.id.scanQRBtn:
                IntentIntegrator agent = new IntentIntegrator(ActivityAppLoginForm.this);
                agent.addExtra("PROMPT_MESSAGE", getString(R.string.scan_cloud_registration_token));
                agent.addExtra("BEEP_ENABLED", false);
                agent.addExtra("BARCODE_IMAGE_ENABLED", false);
                agent.initiateScan(IntentIntegrator.QR_CODE_TYPES, 0);
                break;
            case R.id.rememberPassword:
                // A CheckedTextView does not toggle itself on click, so the state is flipped here.
                // The new state is saved under the rememberPassword string key that onCreate
                // reads.
                rememberPass.setChecked(!rememberPass.isChecked());
                FeatureFlags.INSTANCE.put(getString(R.string.rememberPassword), rememberPass.isChecked());
                break;
            case R.id.agreeTermsOfService:

                // The picker offers the terms of service and the privacy policy, and
                // TermsDialogListener handles the chosen entry.
                final DevicePickerDialog popup = DevicePickerDialog.newInstance(new String[]{getString(R.string.termsOfService), getString(R.string.privacyPolicy)}, ActionListener.CallbackEvent.fileType);
                popup.setListener(new TermsDialogListener(ActivityAppLoginForm.this));
                popup.showDialog(fragmentManager(), "file");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for results that do not come from the scanner, so those
        // are ignored. Contents are null when the scan is cancelled; that leaves the token field
        // unchanged but still sets qrMode.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                tokenField.setText(result.getContents());
            }
            qrMode = true;
        }
    }

    public final void updateLayout() {

        // There are three layouts. Token mode shows password and token entry with the scan button.
        // Register mode shows only the e-mail with the terms link and create-account. The default
        // shows the full sign-in form. tokenMode is tested first, so it wins if both flags are
        // set.
        if (tokenMode){
            passwordField.setVisibility(View.VISIBLE);
            findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
            findViewById(R.id.passwordTxt).setVisibility(View.VISIBLE);

            signInButton.setVisibility(View.VISIBLE);
            findViewById(R.id.agreeTermsOfService).setVisibility(View.GONE);
            findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);

            findViewById(R.id.tokenLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tokenLine).setVisibility(View.VISIBLE);
            findViewById(R.id.scanQRBtn).setVisibility(View.VISIBLE);

            // Token mode hides remember-password by its view id. Register mode hides the same view
            // through the rememberPass field but keeps its separator line visible.
            findViewById(R.id.rememberPasswordLine).setVisibility(View.GONE);
            findViewById(R.id.rememberPassword).setVisibility(View.GONE);
            findViewById(R.id.createAccount).setVisibility(View.GONE);
            findViewById(R.id.forgotPasswordLayout).setVisibility(View.GONE);


        } else if (registerMode){
            passwordField.setVisibility(View.GONE);
            findViewById(R.id.passwordLayout).setVisibility(View.GONE);
            findViewById(R.id.passwordLine).setVisibility(View.GONE);
            findViewById(R.id.passwordTxt).setVisibility(View.GONE);

            signInButton.setVisibility(View.GONE);
            rememberPass.setVisibility(View.GONE);
            findViewById(R.id.agreeTermsOfService).setVisibility(View.VISIBLE);
            findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);

            findViewById(R.id.tokenLayout).setVisibility(View.GONE);
            findViewById(R.id.tokenLine).setVisibility(View.GONE);
            findViewById(R.id.scanQRBtn).setVisibility(View.GONE);

            findViewById(R.id.rememberPasswordLine).setVisibility(View.VISIBLE);
            findViewById(R.id.createAccount).setVisibility(View.VISIBLE);
            findViewById(R.id.forgotPasswordLayout).setVisibility(View.GONE);
        } else {
            passwordField.setVisibility(View.VISIBLE);
            passwordField.setHint(getString(R.string.password));
            findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
            findViewById(R.id.passwordTxt).setVisibility(View.GONE);

            signInButton.setVisibility(View.VISIBLE);
            rememberPass.setVisibility(View.VISIBLE);
            findViewById(R.id.agreeTermsOfService).setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the back control's space in the control box while
            // it cannot be tapped.
            findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);

            findViewById(R.id.tokenLayout).setVisibility(View.GONE);
            findViewById(R.id.tokenLine).setVisibility(View.GONE);
            findViewById(R.id.scanQRBtn).setVisibility(View.GONE);

            findViewById(R.id.rememberPasswordLine).setVisibility(View.VISIBLE);
            findViewById(R.id.createAccount).setVisibility(View.VISIBLE);
            findViewById(R.id.forgotPasswordLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts eight or more characters that include a digit, a lowercase letter, an uppercase
     * letter and one of the listed symbols. For example, "Abcdefg1!" matches, "abcdefg1!" fails
     * for lacking an uppercase letter, and "Abc1!" is too short. The pattern is compiled on every
     * call.
     */
    public final boolean isPasswordValid(String password){
        final String PASSWORD_REG_EXP = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?]).{8,}$";
        final Pattern pattern = Pattern.compile(PASSWORD_REG_EXP);
        return pattern.matcher(password).matches();
    }

    /**
     * Each receiver is created once with this activity and kept in a field, because
     * unregisterReceiver in onPause must get the same instance that onResume registered.
     */
    public BroadcastReceiver connSuccessReceiver = new CloudConnSuccessReceiver(this);

    public BroadcastReceiver badCredentialsReceiver = new CloudBadCredentialsReceiver(this);

    public BroadcastReceiver connFailReceiver = new CloudConnFailReceiver(this);

    public BroadcastReceiver signoutReceiver = new CloudSignoutReceiver(this);

    public BroadcastReceiver downloadStartReceiver = new CloudDownloadStartReceiver(this);

    public BroadcastReceiver downloadSuccessReceiver = new CloudDownloadSuccessReceiver(this);

    public BroadcastReceiver downloadFailedReceiver = new CloudDownloadFailedReceiver(this);

    public BroadcastReceiver registrationResponseReceiver = new CloudRegistrationResponseReceiver(this);

    public BroadcastReceiver registrationResponseFailedReceiver = new CloudRegistrationFailedReceiver(this);
}
