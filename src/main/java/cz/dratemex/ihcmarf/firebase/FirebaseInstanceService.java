/*
 * Receives Firebase instance ID token refreshes, fetches the current token and passes it to
 * sendToken after logging that a refresh happened.
 */
package cz.dratemex.ihcmarf.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceService extends FirebaseInstanceIdService  {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Get Updated Token
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        // The token value itself is kept out of the log.
        Log.d(TAG, "Refreshed token");
        sendToken(refreshToken);
    }

    public final void sendToken(String refreshToken) {
        // the token is not passed on anywhere
    }
}
