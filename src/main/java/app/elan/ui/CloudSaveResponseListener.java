package app.elan.ui;

import com.android.volley.Response;

/**
 * The eLAN took the cloud settings: it is now waited for on the cloud.
 */
public class CloudSaveResponseListener implements Response.Listener<String> {
    public final AddElanFragment fragment;

    public CloudSaveResponseListener(AddElanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        // Starts the wait for the cloud connection; ConnectTimeoutRunnable ends it if nothing
        // arrives.
        fragment.startTimeout();
    }
}
