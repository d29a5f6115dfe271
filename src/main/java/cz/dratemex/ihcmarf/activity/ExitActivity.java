package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ends the app: started in place of the app's task, it closes that task and leaves no entry among
 * the recent apps.
 */
public class ExitActivity extends Activity {

    public static void exit(Context context) {
        // NEW_TASK lets a non-activity context start it; with CLEAR_TASK the task is emptied
        // first. EXCLUDE_FROM_RECENTS keeps it out of the recent apps.
        context.startActivity(new Intent(context, ExitActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once and removes the task, which ends the app.
        finishAndRemoveTask();
    }
}
