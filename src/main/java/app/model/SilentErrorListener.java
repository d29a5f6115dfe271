/*
 * Volley error listener that does nothing, so request errors go unhandled.
 */
package app.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class SilentErrorListener implements Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
	}

}
