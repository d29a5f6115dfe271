package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON-RPC call to the cloud through Volley, with the cloud's authorization headers. Their
 * values go out trimmed, as Android's HTTP stack sends a value that ends in a line break.
 */
public class CloudJsonRequest extends JsonObjectRequest {
    public final Map<String, String> headers;

    public CloudJsonRequest(int method, String url, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, RpcRequest.cloudUrl(url), json, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) return super.getHeaders();
        Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sent.put(header.getKey(), header.getValue().trim());
        }
        return sent;
    }
}
