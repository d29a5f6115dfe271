package app.cloud;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a door: calls its door-open url (the third parameter), with the user name and password
 * (the first two, either may be null) as basic authentication when a user name is given.
 */
public class OpenDoorTask extends AsyncTask<String, Void, Void> implements Response.Listener<String>, Response.ErrorListener {

    @Override
    public Void doInBackground(String... params) {
        // params are user, password and url, in that order; the url is required.
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(params[0])) {
            // A null password becomes empty, giving "user:".
            String login = params[0] + ":" + (params[1] == null ? "" : params[1]);
            // NO_WRAP keeps the header value on one line; Android's default Base64 output ends
            // with a newline.
            headers.put("Authorization", "Basic " + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        // Only queued here: the call runs on Volley's threads, so doInBackground returns at once.
        CommandSender.INSTANCE.queue().add(new PlainStringRequest(Request.Method.GET, params[2], null, this, this, headers));
        return null;
    }

    @Override
    public void onResponse(String response) {
        Log.d("OpenDoorTask", "door opened: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("OpenDoorTask", "door not opened: " + error);
    }
}
