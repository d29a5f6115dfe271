/*
 * Sends a JSON body to the address that RpcRequest.cloudUrl builds from the given url and delivers
 * the parsed JSON object. A non-null headers map replaces Volley's default headers, and null keeps
 * the defaults.
 */
package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON-RPC call to the cloud through Volley, with the cloud's authorization headers.
 */
public class CloudJsonRequest extends JsonObjectRequest {
    public final Map<String, String> headers;

    public CloudJsonRequest(int method, String url, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        // The url is rewritten before the superclass stores it, so Volley only ever sees the
        // result of cloudUrl.
        super(method, RpcRequest.cloudUrl(url), json, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers == null ? super.getHeaders() : headers;
    }
}
