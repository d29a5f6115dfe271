package cz.dratemex.ihcmarf.firebase;

import android.util.Log;

import c.a.b.d.b_2;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInstanceService extends b_2  {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the instance token changes; the token is fetched again and handed to sendToken.
     */
    @Override
    public void a() {
        //Get Updated Token
        String refreshToken = FirebaseInstanceId.a().b();
        // The token value itself is kept out of the log.
        Log.d(TAG, "Refreshed token");
        sendToken(refreshToken);
    }

    public final void sendToken(String refreshToken) {
        // the token is not passed on anywhere
    }
}
