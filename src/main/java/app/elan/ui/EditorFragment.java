/*
 * Edits one eLAN's connection settings and confirms them by logging in before anything is stored.
 * onCreate loads the eLAN for the id argument unless isNew is true or absent, and falls back to a
 * blank Device3 when nothing is found; onCreateView copies its fields into the form. Save checks
 * the name, address and password. login then copies the form back into the eLAN, starts a wait
 * session and posts the credentials to the eLAN's /login. Only a successful response stores the
 * eLAN, puts it into use through the activity's UpdateListener and returns to the list; an error
 * only reports the refused login.
 */
package app.elan.ui;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.support.v4.app.Fragment;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import app.cloud.CommandSender;
import app.cloud.UpdateChecker;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.CloudRequestController;
import app.prefs.FeatureFlags;
import app.prefs.Formats;

/**
 * Adds an eLAN ("isNew") or edits the stored one of "id": its name, address, port and login.
 * The eLAN is stored and taken into use only when it accepts the login.
 */
public class EditorFragment extends Fragment implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {

    public Device3 elan;
    public boolean whiteTheme = false;
    public EditText nameField;
    public EditText ipField;
    public EditText portField;
    public EditText usernameField;
    public TextInputEditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses between the white layout and back icon and the default ones in onCreateView.
        whiteTheme = FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite));
        // isNew defaults to true, so a stored eLAN is loaded only when the arguments say false;
        // the fragment must be created with arguments.
        if (!getArguments().getBoolean("isNew", true)) {
            elan = ElanContract.getById(getArguments().getLong("id"));
        }
        // Also covers an id that has no stored eLAN.
        if (elan == null) {
            elan = new Device3();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(whiteTheme ? R.layout.white_frag_add_elan : R.layout.frag_add_elan, container, false);
        nameField = (EditText) view.findViewById(R.id.ipName);
        ipField = (EditText) view.findViewById(R.id.ipAddress);
        portField = (EditText) view.findViewById(R.id.ipPort);
        usernameField = (EditText) view.findViewById(R.id.username);
        passwordField = (TextInputEditText) view.findViewById(R.id.password);

        nameField.setText(elan.name);
        ipField.setText(elan.ip);
        // A port of 0 or less shows as an empty field, which login turns back into 80.
        portField.setText(elan.port > 0 ? String.valueOf(elan.port) : "");
        usernameField.setText(elan.username);
        passwordField.setText(elan.password);

        view.findViewById(R.id.elan_reboot).setVisibility(View.GONE);
        view.findViewById(R.id.elan_reboot_title).setVisibility(View.GONE);
        // An id greater than -1 is treated as a stored eLAN, so its MAC and firmware are shown;
        // otherwise those rows and their titles are hidden.
        if (elan.id > -1) {
            ((TextView) view.findViewById(R.id.elan_mac)).setText(elan.macAddress);
            ((TextView) view.findViewById(R.id.elan_fw_version)).setText(elan.fwVersion);
        } else {
            view.findViewById(R.id.elan_mac_title).setVisibility(View.GONE);
            view.findViewById(R.id.elan_mac).setVisibility(View.GONE);
            view.findViewById(R.id.elan_fw_version_title).setVisibility(View.GONE);
            view.findViewById(R.id.elan_fw_version).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(getString(R.string.back));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                ((ActivityApplicationGuide) getActivity()).openDetailFragment();
                break;
            case R.id.save:
                // The fields are checked in this order, so only the first empty one is reported;
                // username and port may be left empty.
                if (TextUtils.isEmpty(nameField.getText())) {
                    Toast.makeText(getActivity(), getString(R.string.fillName), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(ipField.getText())) {
                    Toast.makeText(getActivity(), getString(R.string.fillIp), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordField.getText())) {
                    Toast.makeText(getActivity(), getString(R.string.fillPass), Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
        }
    }

    /**
     * The login form of the eLAN: the user's name and, as key, the SHA-1 of the SHA-1 of the
     * password.
     */
    public final void login() {
        elan.name = nameField.getText().toString();
        elan.ip = ipField.getText().toString().trim();
        // An empty port becomes 80; otherwise the trimmed text is parsed, e.g. " 8080 " gives
        // 8080.
        elan.port = TextUtils.isEmpty(portField.getText()) ? 80 : Integer.parseInt(portField.getText().toString().trim());
        elan.username = usernameField.getText().toString();
        elan.password = passwordField.getText().toString();

        // This session is stopped in both response callbacks.
        CloudRequestController.INSTANCE.restartSession(R.string.waitPls, getFragmentManager(), "waitDialog");
        // The body carries the double-encoded password, not the password as typed.
        String body = "name=" + elan.username + "&key=" + Formats.encode(Formats.encode(elan.password));
        // The request goes over HTTP to the address and port just entered; this fragment is both
        // the success and the error listener.
        CommandSender.INSTANCE.sendStringRequest(Request.Method.POST, "http://" + elan.ip + ":" + elan.port + "/login",
                body, this, this);
    }

    @Override
    public void onResponse(String response) {
        // Stopped before the attachment check, so the session ends even when the fragment has been
        // detached.
        CloudRequestController.INSTANCE.stopSession();
        // Stored even if the fragment is detached; the stored record is then looked up by address
        // and port, so onItemSelected receives it rather than the edited object.
        ElanContract.saveElan(elan);
        if (getActivity() == null) {
            return;
        }
        ((UpdateChecker.UpdateListener) getActivity()).onItemSelected(ElanContract.getByIpAndPort(elan.ip, elan.port));
        ((ActivityApplicationGuide) getActivity()).openDetailFragment();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // As on success, the session ends before the check for a detached fragment.
        CloudRequestController.INSTANCE.stopSession();
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.elanUnauthorized), Toast.LENGTH_LONG).show();
    }
}
