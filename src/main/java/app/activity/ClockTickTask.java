package app.activity;

import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivitySipInCall;

import java.util.Date;
import java.util.TimerTask;

/**
 * Each second of a call: the intercom screen's clock shows the time; once the screen closes, the
 * timer stops.
 */
public class ClockTickTask extends TimerTask {
    public final ActivitySipInCall activity;

    public ClockTickTask(ActivitySipInCall activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The timer runs on its own thread and can outlive the screen; once the screen is closing,
        // the timer is cancelled and no view is touched.
        if (activity.isFinishing() || activity.isDestroyed()) {
            ActivitySipInCall.getClockTimer(activity).cancel();
            return;
        }
        final String time = ActivitySipInCall.getTimeFormat().format(new Date());
        // Views may only be changed on the UI thread, so the time is formatted here and handed
        // over.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) activity.findViewById(R.id.sipInCallTime)).setText(time);
            }
        });
    }
}
