/*
 * Fetches a response body as raw bytes through Volley. The constructor keeps the listener, the
 * form parameters and the headers, and Volley reads the parameters and headers back while it
 * builds the request. parseNetworkResponse passes the body bytes on undecoded, with a cache entry
 * taken from the response headers, and deliverResponse hands them to the listener.
 */
package app.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A request whose answer is kept as raw bytes (an eLAN backup).
 */
public class BinaryRequest extends Request<byte[]> {
    public final Response.Listener<byte[]> listener;
    public final Map<String, String> params;
    public final Map<String, String> headers;

    public BinaryRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, Map<String, String> params, Map<String, String> headers) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers; any non-null map, even an empty one,
        // replaces them.
        if (headers != null) return headers;
        return super.getHeaders();
    }

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // No charset or format is applied, so the listener gets exactly the bytes the server sent.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
