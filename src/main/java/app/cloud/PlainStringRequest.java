/*
 * A Volley request that sends an optional UTF-8 string body with optional custom headers and
 * delivers the response as a string to its listener. When the response has a Set-Cookie header,
 * the delivered string is that header's value instead of the body.
 */
package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PlainStringRequest extends Request<String> {
    public final Response.Listener<String> callback;
    public final String body;
    public final Map<String, String> headers;

    public PlainStringRequest(int method, String url, String body, Response.Listener<String> callback, Response.ErrorListener error, Map<String, String> headers) {
        super(method, url, error);
        this.callback = callback;
        this.body = body;
        this.headers = headers;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends a request with no body at all.
            return body != null ? body.getBytes("utf-8") : null;
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Supplied headers replace Volley's defaults entirely; they are not merged.
        if (headers != null) return headers;
        return super.getHeaders();
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {

        String str = null;
        try {
            // The body is decoded with the charset named in the response headers, or Volley's
            // default when none is given.
            str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // The Set-Cookie header takes precedence over the decoded body, so a listener receives
            // the cookie value in that case.
            if (response.headers.containsKey("Set-Cookie")) {
                str = response.headers.get("Set-Cookie");
            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        // Cache headers are parsed from the response, so Volley's caching rules apply to these
        // responses.
        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
        callback.onResponse(response);
    }
}
