/*
 * Volley success callback for the white balance send; it passes the ColorSeekListener's fragment
 * to triggerMarkPending and ignores the JSON body.
 */
package app.battery.ui;

import static app.battery.ui.WhiteFragment.*;

import com.android.volley.Response;

import org.json.JSONObject;

public class SetResponseListener implements Response.Listener<JSONObject>
{
    public final ColorSeekListener panel;

    public SetResponseListener(ColorSeekListener panel) {
        this.panel = panel;
    }

    @Override
    public void onResponse(JSONObject response) {
        triggerMarkPending(panel.panel);
    }
}
