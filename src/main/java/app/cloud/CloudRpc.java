/*
 * Sends JSON RPC calls to the cloud through one Volley queue held by a singleton enum. The queue
 * uses the socket factory from createSslSocketFactory, which also installs process-wide
 * HttpsURLConnection defaults. Each call reads the account user and auth key from FeatureFlags,
 * puts them both in the request URL and in a Basic authorization header, and hands the caller's
 * listeners to per-call listener objects built with this instance and the request parameters. The
 * instance is itself a listener that logs replies and rebuilds the queue when peer verification
 * fails.
 */
package app.cloud;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.device.listener.RoomCallback;
import app.loader.CloudAccountTable;
import app.prefs.FeatureFlags;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public enum CloudRpc implements Response.ErrorListener,Response.Listener<JSONObject> {

    INSTANCE;

    /**
     * Public and replaced in onErrorResponse, so anyone holding the old reference keeps using the
     * old queue.
     */
    public RequestQueue requestQueue;

    CloudRpc() {
        // Runs when the enum class is first initialised, so Application.getInstance() must already
        // return a usable context by then.
        requestQueue = Volley.newRequestQueue(Application.getInstance(), new HurlStack(null, createSslSocketFactory()));
    }

    public final String getCloudPostUrl() {
        String user, authkey;
        // The return value is unused; the user and key come from FeatureFlags just below.
        CloudAccountTable.getSelected();
        user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
        authkey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");

        // Only the user is URL-encoded; the auth key is inserted as read. UTF-8 is always
        // supported by Java, so the catch leaves the user unchanged only in theory.
        try {
            user = URLEncoder.encode(user ,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "https://"+user+":"+authkey+"@"+Application.getResString(Application.isDevlab() ? R.string.devlab_post_url : R.string.cloud_post_url);

    }

    public final SSLSocketFactory createSslSocketFactory() {
        SSLContext sslContext = null;
        try {
            // Sets a process-wide default verifier here and a default socket factory below, so
            // every HttpsURLConnection in the app is affected, not only this queue.
            HttpsURLConnection.setDefaultHostnameVerifier(new CloudHostnameVerifier(this));
            sslContext = SSLContext.getInstance("TLS");
            // On API 19 and below the context uses a CloudTrustManager; on newer versions all-null
            // arguments select the platform's default key managers, trust managers and random
            // source.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                sslContext.init(null, new TrustManager[] { new CloudTrustManager(this)}, new SecureRandom());
            } else {
                sslContext.init(null, null, null);
            }
            SSLSocketFactory newFactory = sslContext.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(newFactory);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the result is null, and both callers pass that straight to HurlStack.
        return null;
    }


    @Override
    public void onResponse(JSONObject response) {
        Log.d(CloudRpc.class.toString(), "RPC response... "+response.toString());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if( error != null ) {
            Log.d(CloudRpc.class.toString(), "RPC response... ERROR " + error.toString());
            // Only an SSLPeerUnverifiedException cause rebuilds the queue with a fresh context and
            // reinstalled defaults; every other error is just logged. Requests already in the old
            // queue stay there.
            if (error.getCause() instanceof SSLPeerUnverifiedException) {
                requestQueue = Volley.newRequestQueue(Application.getInstance(), new HurlStack(null, createSslSocketFactory()));
            }
        } else {
            Log.d(CloudRpc.class.toString(), "RPC response... ERROR");
        }
    }



    /**
     * The caller's listeners see outcomes only through RpcResponseListener and RpcErrorListener,
     * which also get this instance and the original method and body.
     */
    public void sendRpc(int method, JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        CloudJsonRequest jsObjRequest = new CloudJsonRequest(method, getCloudPostUrl(), json, new RpcResponseListener(this, listener, method, json, errorListener), new RpcErrorListener(this, method, json, listener, errorListener), getAuthHeaders());

        // A 10000 ms timeout with one retry and backoff 1: Volley adds timeout times multiplier
        // per retry, so the first try waits 10 s and the retry 20 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        requestQueue.add(jsObjRequest);

        // credentials are stripped from the logged url
        Log.d(CloudRpc.class.toString(), "Request send... "+( json != null ? json.toString():"null") + " url: "+getCloudPostUrl().replaceFirst("^https://.*@", "https://"));

    }

    /**
     * Builds a do_action call with fixed id 6 for one device state; the method argument is the
     * HTTP method, not the RPC method.
     */
    public void sendDeviceStateRequest(int method, String mac, int devID, long status, Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        RpcRequest jsonRequest = new RpcRequest();
        jsonRequest.setMethod("do_action");
        jsonRequest.setId(6);
        jsonRequest.put("state", status);
        jsonRequest.put("dev_id", devID);
        jsonRequest.put("mac", mac);


        CloudJsonRequest jsObjRequest = new CloudJsonRequest(method, getCloudPostUrl(), jsonRequest.toJson(), new StateResponseListener(this, listener, method, mac, devID, status, errorListener), new StateErrorListener(this, method, mac, devID, status, listener, errorListener), getAuthHeaders());

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        requestQueue.add(jsObjRequest);

        Log.d(CloudRpc.class.toString(), "Request send... "+(jsonRequest.toJson() != null ? jsonRequest.toJson().toString():"null") + " url: "+getCloudPostUrl().replaceFirst("^https://.*@", "https://"));

    }

    /**
     * Same as sendDeviceStateRequest except that state carries the whole array and dev_id is
     * passed as a String.
     */
    public void sendMultiStateRequest(int method, final String mac, final String devID, final long[] statuses, Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        RpcRequest jsonRequest = new RpcRequest();
        jsonRequest.setMethod("do_action");
        jsonRequest.setId(6);
        jsonRequest.put("state", statuses);
        jsonRequest.put("dev_id", devID);
        jsonRequest.put("mac", mac);


        CloudJsonRequest jsObjRequest = new CloudJsonRequest(method, getCloudPostUrl(), jsonRequest.toJson(), new MultiStateResponseListener(this, listener, method, mac, devID, statuses, errorListener), new MultiStateErrorListener(this, method, mac, devID, statuses, listener, errorListener), getAuthHeaders());

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        requestQueue.add(jsObjRequest);

        Log.d(CloudRpc.class.toString(), "Request send... "+(jsonRequest.toJson() != null ? jsonRequest.toJson().toString():"null") + " url: "+getCloudPostUrl().replaceFirst("^https://.*@", "https://"));

    }

    /**
     * Builds "Basic " followed by Base64 of user:key, with the user URL-encoded the same way as in
     * getCloudPostUrl.
     */
    public final Map<String, String> getAuthHeaders() {
        Map<String,String> headers = new HashMap<String, String>();

        String user, authkey;
        CloudAccountTable.getSelected();
        user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
        authkey = FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY");

        try {
            user = URLEncoder.encode(user ,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String authString = user + ":" + authkey;
        // getBytes uses the platform default charset. Base64.DEFAULT wraps long output and ends it
        // with a newline, which the next line removes so the header stays on one line.
        String auth = Base64.encodeToString(authString.getBytes(), Base64.DEFAULT);
        auth = auth.replace("\n", "");

        String authHeader = "Basic " + auth;
        headers.put("authorization", authHeader);

        return  headers;
    }


    /**
     * Logs in with the stored password, not the auth key, posting to the auth URL with no auth
     * headers; ProgramData gets the reply and LoginErrorListener the failure, both with the
     * callback.
     */
    public void login(RoomCallback callback) {
        String user = FeatureFlags.INSTANCE.getString("CLOUD_USER");
        String pass = FeatureFlags.INSTANCE.getString("CLOUD_PASSWORD");

        RpcRequest request = new RpcRequest();
        // For a given isDevlab value this resolves to the same resource as the URL passed to
        // CloudJsonRequest below.
        request.setUrl(Application.getResString(Application.isDevlab() ? R.string.devlab_auth_url : R.string.cloud_auth_url));
        request.setMethod("auth.login");
        request.setId(1);
        request.put("pwd", pass);
        request.put("user", user);

        CloudJsonRequest jsObjRequest = new CloudJsonRequest(Request.Method.POST, Application.getResString(!Application.isDevlab() ? R.string.cloud_auth_url : R.string.devlab_auth_url), request.toJson(), new ProgramData(this, callback), new LoginErrorListener(this, callback), null);

        // add returns the queued request, and the same 10 s, one-retry policy is set on it.
        requestQueue.add(jsObjRequest).setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
    }



}
