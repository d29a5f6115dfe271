package app.elan.ui;

import com.android.volley.Response;

import app.prefs.CloudRequestController;

import org.json.JSONObject;

/**
 * The eLAN let this device in to its settings: the cloud account that it uses, if any, is shown.
 */
public class LoginResponseListener implements Response.Listener<JSONObject> {
    public final AddElanFragment fragment;

    public LoginResponseListener(AddElanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        CloudRequestController.INSTANCE.stopSession();
        // optInt gives 0 when CLEN is missing. Only a value of 1 copies CLNAME into the username
        // field.
        if (response.optInt("CLEN") == 1) {
            AddElanFragment.getUsernameField(fragment).setText(response.optString("CLNAME"));
        }
    }
}
