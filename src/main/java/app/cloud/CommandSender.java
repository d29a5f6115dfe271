/*
 * Routes the app's HTTP calls to the eLANs. Every send builds a Volley request, attaches the
 * session cookie of the eLAN whose address matches the url, and adds the request to one lazily
 * created RequestQueue. A device command becomes a JSON body of action names to values, sent by
 * PUT to the device's url. Its default listener clears the deviceInAction flag and asks
 * RequestService to reload that device's states. The cookie lookup checks RequestService's current
 * and live connections before the stored eLAN list, and reloads that list when the address is not
 * in it.
 */
package app.cloud;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;

import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.model.Device2;
import app.model.Device3;
import app.model.DeviceCommand;
import app.prefs.FeatureFlags;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the requests of the screens to the eLAN: device commands (PUT of action values to the
 * device's url), scenes, and plain JSON, string and byte requests with the eLAN's session cookie.
 */
public enum CommandSender implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Enum singleton, so the queue and the cached connection list are shared by every caller.
     */
    INSTANCE;

    /**
     * Created on the first queue() call and reused after that; HurlStack makes Volley use
     * HttpURLConnection.
     */
    public RequestQueue requestQueue;
    /**
     * Stored eLANs cached by refresh(); stays null until a lookup first falls through to it.
     */
    public List<Device3> connections;

    public final RequestQueue queue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Application.getContext(), new HurlStack());
        }
        return requestQueue;
    }

    /*
        Reloads the stored eLANs, whose urls and session cookies the requests use
     */
    public void refresh() {
        connections = ElanContract.getSelectedElans();
    }

    /**
     * The eLAN whose address (ip:port, or the ip alone) the url holds; the live connections of
     * RequestService (the one it works on first) come first, as they carry the newest session
     */
    public static Device3 findConnection(String url) {
        if (url == null) {
            return null;
        }
        if (RequestService.currentConnection != null && findIn(Collections.singletonList(RequestService.currentConnection), url) != null) {
            return RequestService.currentConnection;
        }
        if (RequestService.connections != null) {
            Device3 found = findIn(RequestService.connections, url);
            if (found != null) {
                return found;
            }
        }
        // A miss reloads the stored list once and searches it again, so an eLAN saved since the
        // last load is found. A url that matches no eLAN reloads the list on every call.
        if (INSTANCE.connections == null || findIn(INSTANCE.connections, url) == null) {
            INSTANCE.refresh();
        }
        return findIn(INSTANCE.connections, url);
    }

    public static Device3 findIn(List<Device3> list, String url) {
        String address = url.replaceFirst("^[a-z]+://", "").split("/")[0];
        Device3 byIp = null;
        for (Device3 device : list) {
            // An exact ip:port match returns at once and wins over any earlier ip-only match.
            if (address.equals(device.ip + ":" + device.port)) {
                return device;
            }
            // An address written without a port matches the first device in list order with that
            // ip, whatever its port.
            if (byIp == null && address.equals(device.ip)) {
                byIp = device;
            }
        }
        return byIp;
    }

    // ---------------------------------------------------------------------------------------
    // -----------------------------------  DEVICE COMMANDS  ---------------------------------
    // ---------------------------------------------------------------------------------------

    public void send(String deviceId, DeviceCommand[] actions, Object... values) {
        // The default listener first runs onResponse, which clears deviceInAction. It then starts
        // RequestService for the states of this one device, with notifications off. Errors go to
        // this enum's onErrorResponse.
        send(deviceId, actions, response -> {
            onResponse(response);
            Application.getContext().startService(new Intent(Application.getContext(), RequestService.class)
                    .putExtra("requestType", RequestService.RequestType.states)
                    .putExtra("devices", new String[]{deviceId}).putExtra("notif", false));
        }, this, values);
    }

    public void send(String deviceId, DeviceCommand[] actions, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object... values) {
        JSONObject body = new JSONObject();
        try {
            // Actions and values are paired by index, and the loop stops at the shorter array, so
            // any extra entries are dropped. A null action skips its value, and a null value is
            // sent as JSON null. For example, actions named a and b with values true and 50 give
            // {"a":true,"b":50}.
            for (int i = 0; i < actions.length && i < values.length; i++) {
                if (actions[i] != null) {
                    body.put(actions[i].name, values[i] == null ? JSONObject.NULL : values[i]);
                }
            }
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with the pairs added so far.
            e.printStackTrace();
        }
        // Passing null headers makes sendRequest look up the cookie for the device url.
        sendRequest(Request.Method.PUT, body, deviceUrl(deviceId), listener, errorListener, null);
    }

    /**
     * This and the following send* aliases forward their arguments unchanged to one of the two
     * device-command send overloads.
     */
    public void sendCommand(String deviceId, DeviceCommand[] actions, Object... values) {
        send(deviceId, actions, values);
    }

    public void sendCommand(String deviceId, DeviceCommand[] actions, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object... values) {
        send(deviceId, actions, listener, errorListener, values);
    }

    public void sendCommands(String deviceId, DeviceCommand[] actions, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object... values) {
        send(deviceId, actions, listener, errorListener, values);
    }

    public void sendCommandWithListeners(String deviceId, DeviceCommand[] actions, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object... values) {
        send(deviceId, actions, listener, errorListener, values);
    }

    public void sendWithListeners(String deviceId, DeviceCommand[] actions, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object... values) {
        send(deviceId, actions, listener, errorListener, values);
    }

    public void sendActions(String deviceId, DeviceCommand[] actions, Object... values) {
        send(deviceId, actions, values);
    }

    /*
        The device is addressed on the eLAN it was loaded from
     */
    public static String deviceUrl(String deviceId) {
        Device2 device = DeviceTable.getByServerId(deviceId);
        String host = device != null && !TextUtils.isEmpty(device.groupId) ? device.groupId : RequestService.hostAddress;
        return "http://" + host + "/api/devices/" + deviceId;
    }

    public void runScene(String key, String scenesUrl) {
        // The key is appended with no separator, so scenesUrl must already end where the key
        // belongs. The body is an empty object, and the shared listeners clear deviceInAction on
        // either outcome.
        sendRequest(Request.Method.PUT, new JSONObject(), scenesUrl + key, this, this, null);
    }

    // ---------------------------------------------------------------------------------------
    // -----------------------------------  REQUESTS  ----------------------------------------
    // ---------------------------------------------------------------------------------------

    public void sendRequest(int method, JSONObject body, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        // A caller's map replaces the cookie lookup entirely, so that map must carry its own
        // Cookie header if the eLAN needs one.
        ElanJsonRequest request = new ElanJsonRequest(method, url, body, listener, errorListener, headers != null ? headers : headersFor(encode(url)));
        // 10 s timeout, zero retries and backoff multiplier 1, so Volley sends each request only
        // once.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        queue().add(request);

        Log.d(CommandSender.class.toString(), "Request send... " + (body != null ? body.toString() : "null") + " url: " + url);
    }

    public void send(int method, JSONObject body, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        sendRequest(method, body, url, listener, errorListener, headers);
    }

    public void sendStringRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // String requests get the same cookie lookup and the same single-attempt 10 s policy as
        // JSON requests.
        PlainStringRequest request = new PlainStringRequest(method, url, body, listener, errorListener, headersFor(encode(url)));
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        queue().add(request);
    }

    public void send(int method, String url, byte[] body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        BytesRequest request = new BytesRequest(method, url, body, listener, errorListener, headersFor(encode(url)));
        // Byte uploads get 60 s instead of 10 s, still with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue().add(request);
    }

    public void sendBytes(int method, String url, byte[] body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        send(method, url, body, listener, errorListener);
    }

    /**
     * The session cookie of the eLAN that the url points at, empty when there is none
     */
    public static String encode(String url) {
        // The lookup can reload the stored eLAN list as a side effect.
        Device3 connection = findConnection(url);
        return connection == null || connection.authToken == null ? "" : connection.authToken;
    }

    public static Map<String, String> headersFor(String cookie) {
        Map<String, String> headers = new HashMap<>();
        // A null or empty cookie leaves the map empty rather than sending an empty Cookie header.
        // The map itself is never null, so the request classes use it instead of Volley's
        // defaults.
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    // ---------------------------------------------------------------------------------------
    // -----------------------------------  ERRORS  ------------------------------------------
    // ---------------------------------------------------------------------------------------

    /**
     * The code of an eLAN error body ({"error": {"code": N, ...}}), -1 when it has none
     */
    public static int getErrorCode(String body) {
        try {
            // Any failure gives -1, including a null body, text that is not JSON, or a missing
            // error object or code. For example {"error":{"code":401}} gives 401, and {"result":1}
            // gives -1.
            return new JSONObject(body).getJSONObject("error").getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * This and extractErrorCode are aliases of getErrorCode.
     */
    public static int parseErrorCode(String body) {
        return getErrorCode(body);
    }

    public static int extractErrorCode(String body) {
        return getErrorCode(body);
    }

    /*
        A command that went through or failed frees the device for the next one
     */
    @Override
    public void onResponse(JSONObject response) {
        FeatureFlags.INSTANCE.setBoolean("deviceInAction", false);
        Log.d(CommandSender.class.toString(), "Response... " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FeatureFlags.INSTANCE.setBoolean("deviceInAction", false);
        Log.d(CommandSender.class.toString(), "Response... ERROR " + error);
    }
}
