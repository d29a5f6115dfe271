package app.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A call that failed: refused with HTTP 401 it signs in again and is sent once more by its
 * ReloginListener, any other error goes to the caller's listener.
 */
public class ReloginErrorListener implements Response.ErrorListener {
    public final ReloginListener resend;

    public ReloginErrorListener(ReloginListener resend) {
        this.resend = resend;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        resend.rpc.onErrorResponse(error);
        // Only HTTP 401 signs in again; timeouts and other failures without a networkResponse go
        // to the caller.
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
            // The ReloginListener is the login callback, so its clearAll sends the call again
            // after sign-in.
            resend.rpc.login(resend);
        } else if (resend.errorListener != null) {
            resend.errorListener.onErrorResponse(error);
        }
    }
}
