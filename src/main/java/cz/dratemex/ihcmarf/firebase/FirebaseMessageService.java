/*
 * Handles incoming Firebase Cloud Messaging messages. The sender and any data payload are only
 * logged, and a message with a notification part is shown as a system notification that opens
 * ActivityOthersSettings when tapped.
 */
package cz.dratemex.ihcmarf.firebase;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class FirebaseMessageService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Data-only messages stop here after logging, and nothing is displayed for them.
        if(remoteMessage.getData().size() > 0 ) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if(remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    public final void showNotification(String message) {
        Intent intent = new Intent(this, ActivityOthersSettings.class);
        // If ActivityOthersSettings is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defalutSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.w_eshop_logo_elko)
                .setContentTitle("Firebase Message")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defalutSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces one that is still shown, and
        // setAutoCancel removes it once it is tapped.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
