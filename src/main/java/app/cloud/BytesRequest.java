package app.cloud;

import com.android.volley.Response;

import java.util.Map;

/**
 * A string request whose body is raw bytes (a firmware or backup file).
 */
public class BytesRequest extends PlainStringRequest {
    public final byte[] data;

    public BytesRequest(int method, String url, byte[] data, Response.Listener<String> callback, Response.ErrorListener error, Map<String, String> headers) {
        // The string body is null because getBody below supplies the bytes instead.
        super(method, url, null, callback, error, headers);
        this.data = data;
    }

    @Override
    public byte[] getBody() {
        return data;
    }

    @Override
    public String getBodyContentType() {
        // Declares the body as raw binary, matching the bytes from getBody.
        return "application/octet-stream";
    }
}
