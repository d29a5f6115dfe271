/*
 * Arms a lock through a touch gesture. A press records the finger's Y position on the dialog
 * through setBrightness. A release at or above that point, with 10 pixels of tolerance below it,
 * sets the lock entry true, passes the value to setOn and restyles both lock icons and texts. A
 * release further down changes nothing, so the press must come before the release for the
 * comparison to be meaningful.
 */
package app.ui.control;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

public class LockTouchListener2 implements View.OnTouchListener {
    
    public final DeviceControlDialog doorController;
    public final SceneSettingsFragment.ActionEntry lockFlag;
    public final ImageView lockIcon;
    public final ImageView unlockIcon;
    /**
     * Root view searched by id for the lock and unlock TextViews on each arming release.
     */
    public final View panel;

    public LockTouchListener2(DeviceControlDialog doorController, SceneSettingsFragment.ActionEntry lockFlag, ImageView lockIcon, ImageView unlockIcon, View panel) {
        this.doorController = doorController;
        this.lockFlag = lockFlag;
        this.lockIcon = lockIcon;
        this.unlockIcon = unlockIcon;
        this.panel = panel;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Saves the press position; ACTION_UP compares against the value read back with
                // getBrightness.
                DeviceControlDialog.setBrightness(doorController, event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Releasing near or above the press point arms the lock
                if((event.getY()<= DeviceControlDialog.getBrightness(doorController)+10 && event.getY()>= DeviceControlDialog.getBrightness(doorController)-10)||event.getY()<= DeviceControlDialog.getBrightness(doorController)) {
                    // Together the two tests accept any release Y up to the stored value plus 10.
                    // With a press at 200, a release at 205 or at 120 arms the lock; a release at
                    // 215 does not.
                    lockFlag.value = true;
                    // The dialog is told the new state through setOn, besides the flag stored in
                    // the entry.
                    DeviceControlDialog.setOn(doorController, (boolean) lockFlag.value);
                    lockIcon.setImageResource((DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_alarm_zamek_zamkly_svsedy : R.drawable.sedy_zamek_zamkly));
                    unlockIcon.setImageResource((DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_alarm_zamek_odemceny_sedy : R.drawable.bily_zamek_odemceny));
                    // The lock text gets the armed string and the unlock text gets the disarmed
                    // string, each coloured by theme.
                    TextView lockTxt = (TextView) panel.findViewById(R.id.lock);
                    lockTxt.setText(doorController.getString(R.string.alarmArm));
                    lockTxt.setTextColor(doorController.getResources().getColor(DeviceControlDialog.isWhiteMode(doorController) ? R.color.w_grey : android.R.color.white));
                    TextView unlockTxt = (TextView) panel.findViewById(R.id.unlock);
                    unlockTxt.setText(doorController.getString(R.string.alarmDisarmed));
                    unlockTxt.setTextColor(doorController.getResources().getColor(DeviceControlDialog.isWhiteMode(doorController) ? R.color.purple : android.R.color.holo_blue_light));
                }
                break;
        }
        // Returning true for every action keeps the gesture with this view. Returning false on
        // ACTION_DOWN would stop the later ACTION_UP from being delivered here.
        return true;
    }
}
