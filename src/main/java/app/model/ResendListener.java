/*
 * On each successful Volley response, ignores the response content and schedules a DelayedResend
 * 1500 ms later. new Handler() binds to the Looper of the thread calling onResponse, so that
 * thread needs one.
 */
package app.model;

import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ResendListener implements Response.Listener<JSONObject> {

	public final Device device;
	public final int channel;
	public final long[] data;

	public ResendListener(Device device, int channel, long[] data) {
		this.device = device;
		this.channel = channel;
		this.data = data;
	}

	@Override
	public void onResponse(JSONObject response) {
		Handler h = new Handler();
        h.postDelayed( new DelayedResend( ResendListener.this ), 1500 );
	}

}
