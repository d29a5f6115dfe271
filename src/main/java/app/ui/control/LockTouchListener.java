/*
 * Arms an alarm from a touch gesture on a lock view. Touch-down stores the finger's y coordinate
 * in the owner through setHueLevel, and touch-up compares the release position with that stored
 * level. When the release passes the test, the setting and the owner's on flag both become false.
 * The lockImage and unlockImage icons then switch to their armed look, and the lock and unlock
 * labels get new texts and colors.
 */
package app.ui.control;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

public class LockTouchListener implements View.OnTouchListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final ImageView lockImage;
    public final ImageView unlockImage;
    public final View view;

    public LockTouchListener(DeviceControlDialog owner, SceneSettingsFragment.ActionEntry setting, ImageView lockImage, ImageView unlockImage, View view) {
        this.owner = owner;
        this.setting = setting;
        this.lockImage = lockImage;
        this.unlockImage = unlockImage;
        this.view = view;
    }

    @Override
    public boolean onTouch(View hidden, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The stored y is the reference that the ACTION_UP case reads back through
                // getHueLevel; an up event without a prior down compares against whatever level
                // was stored last.
                DeviceControlDialog.setHueLevel(owner, motionEvent.getY());
                break;
            case MotionEvent.ACTION_UP: {
                // releasing near or below the touch-down point arms the alarm
                if ((motionEvent.getY() <= DeviceControlDialog.getHueLevel(owner) + 10 && motionEvent.getY() >= DeviceControlDialog.getHueLevel(owner) - 10) || motionEvent.getY() >= DeviceControlDialog.getHueLevel(owner)) {
                    setting.value = false;
                    DeviceControlDialog.setOn(owner, (Boolean) setting.value);
                    lockImage.setImageResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.w_alarm_zamek_zamkly_sedy : R.drawable.bily_zamek_zamkly);
                    unlockImage.setImageResource(DeviceControlDialog.isWhiteMode(owner) ? R.drawable.w_alarm_zamek_odemceny_svsedy : R.drawable.sedy_zamek_odemceny);
                    ((TextView) view.findViewById(R.id.lock)).setText(owner.getString(R.string.alarmArmed));
                    ((TextView) view.findViewById(R.id.lock)).setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.purple) : owner.getResources().getColor(android.R.color.holo_blue_light));
                    ((TextView) view.findViewById(R.id.unlock)).setText(owner.getString(R.string.alarmDisarm));
                    ((TextView) view.findViewById(R.id.unlock)).setTextColor(DeviceControlDialog.isWhiteMode(owner) ? owner.getResources().getColor(R.color.w_grey) : owner.getResources().getColor(android.R.color.white));
                }
                break;
            }
        }
        // Returning true consumes every event, including the down, which Android needs before it
        // delivers the following up event to this listener.
        return true;
    }
}
