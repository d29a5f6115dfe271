/*
 * Volley success callback: on any JSON response it marks the owning DimmerSeekListener's panel
 * pending through WhiteFragment, ignoring the response body.
 */
package app.battery.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class RefreshSuccessListener implements Response.Listener<JSONObject> {
    public final DimmerSeekListener owner;

    public RefreshSuccessListener(DimmerSeekListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        WhiteFragment.triggerMarkPending(owner.panel);
    }
}
