/*
 * Builds a JSON-RPC 2.0 envelope from fields filled by the setters and posts it over
 * HttpURLConnection, returning the parsed answer. The setters and put/addParam fill the fields and
 * params, and toJson/build assemble the envelope from them at call time. execute rewrites the
 * address through cloudUrl, sends the envelope with optional Basic authorization and blocks until
 * the body is read. isUnauthorized then reads the error code out of such an answer.
 */
package app.cloud;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.prefs.FeatureFlags;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON-RPC call to the cloud: {"jsonrpc", "id", "method", "params"}. The answer holds either
 * "result" or "error" ({"code", "message"}).
 */
public class RpcRequest {

    public String url;
    public String credentials;
    public String method;
    public int id;
    public JSONObject params = new JSONObject();

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Type and id share one field, so whichever setter runs last decides the envelope's id.
     */
    public void setType(int type) {
        setId(type);
    }

    public void put(String key, Object value) {
        try {
            // Java arrays are wrapped in a JSONArray so they serialise as JSON lists; a null value
            // removes the key, as org.json's put does. A JSONException, such as for a NaN double,
            // is only printed and the key stays unset.
            params.put(key, value != null && value.getClass().isArray() ? new JSONArray(value) : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, Object value) {
        put(key, value);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("jsonrpc", "2.0");
            json.put("id", id);
            json.put("method", method);
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject build() {
        return toJson();
    }

    /**
     * Posts the call and waits for the answer; null when the cloud can't be reached or answers no
     * JSON.
     */
    public JSONObject execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(cloudUrl(url)).openConnection();
            // Connect and read each give up after ten seconds; a timeout lands in the catch and
            // execute returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(credentials)) {
                // NO_WRAP keeps the Base64 text on one line, as a header value needs.
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            OutputStream out = connection.getOutputStream();
            out.write(toJson().toString().getBytes("UTF-8"));
            out.close();

            // Status 400 and above is read from the error stream, so the cloud's JSON error body
            // is still parsed; a null error stream ends the loop at once and gives an empty body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // An empty or non-object body throws JSONException here, which the catch turns into
            // null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.d(RpcRequest.class.toString(), "RPC " + method + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so the connection is released even when the
                // write or parse throws.
                connection.disconnect();
            }
        }
    }

    /**
     * The cloud's address with its host (and port) replaced by the stored CLOUD_HOST (for its
     * websocket CLOUD_WSS_HOST), when one is set; user and key before the "@" stay.
     */
    public static String cloudUrl(String url) {
        if (url == null) {
            return null;
        }
        // A ws or wss address reads the websocket key; every other address reads the HTTP key.
        String host = FeatureFlags.INSTANCE.getString(url.startsWith("ws") ? "CLOUD_WSS_HOST" : "CLOUD_HOST");
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return url.replaceFirst("^(\\w+://(?:[^/@]*@)?)[^/]*", "$1" + host);
    }

    /**
     * True when the answer is the cloud's "401": the key is no longer valid.
     */
    public static boolean isUnauthorized(JSONObject response) {
        // A null answer or one without an error object gives false; optInt yields 0 when code is
        // missing, which never matches 401.
        JSONObject error = response != null ? response.optJSONObject("error") : null;
        return error != null && error.optInt("code") == 401;
    }
}
