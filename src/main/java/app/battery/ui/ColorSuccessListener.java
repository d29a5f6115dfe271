/*
 * On a successful color command, calls lockSeekBars on the sending listener's fragment. The
 * response body is not read.
 */
package app.battery.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ColorSuccessListener implements Response.Listener<JSONObject> {
    public final ColorSeekListener2 listener;

    public ColorSuccessListener(final ColorSeekListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        ColorPickerFragment.lockSeekBars(listener.fragment);
    }
}
