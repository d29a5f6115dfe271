/*
 * Sends a JSON body to an eLAN and delivers the answer as a JSON object. The answer's bytes are
 * decoded with the charset named in the response headers, or UTF-8 when none is given.
 */
package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON request to the eLAN with its session headers; an empty answer counts as an empty object.
 */
public class ElanJsonRequest extends JsonObjectRequest {
    public final Map<String, String> headers;

    public ElanJsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, body, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // CommandSender.sendRequest always passes a non-null map, so requests built there never
        // fall back to Volley's default headers.
        if (headers != null) return headers;
        return super.getHeaders();
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The check trims first, so a whitespace-only answer such as a lone newline also gives
            // {}. A JSON array or any other non-object text throws JSONException.
            return Response.success(str.trim().isEmpty() ? new JSONObject() : new JSONObject(str), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Decoding and parse failures reach the error listener as a ParseError instead of
            // being thrown.
            return Response.error(new ParseError(e));
        }
    }
}
