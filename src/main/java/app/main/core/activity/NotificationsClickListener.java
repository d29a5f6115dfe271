/*
 * Flips the notifications checkbox, stores the choice, and keeps the Firebase topic subscription
 * in step with it.
 */
package app.main.core.activity;

import android.view.View;
import android.widget.CheckedTextView;

import com.google.firebase.messaging.FirebaseMessaging;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.prefs.FeatureFlags;

/**
 * The push notifications switch: the app is subscribed to its topic (its package name) while on.
 */
public class NotificationsClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;
    public final CheckedTextView view;

    public NotificationsClickListener(ActivityOthersSettings activity, CheckedTextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Toggling before storing makes both the stored value and the subscription call below
        // follow the new state.
        view.setChecked(!view.isChecked());
        FeatureFlags.INSTANCE.setBoolean(activity.getString(R.string.firebaseSubscribe), view.isChecked());
        if (view.isChecked()) {
            // The topic is the package name, so builds with different package names subscribe to
            // separate topics.
            FirebaseMessaging.getInstance().subscribeToTopic(activity.getPackageName());
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(activity.getPackageName());
        }
    }
}
