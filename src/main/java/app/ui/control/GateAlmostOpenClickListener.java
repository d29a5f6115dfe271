/*
 * Handles a click on the almost open choice of a gate control. Five action entries form a
 * single-choice group: a click that changes the selection sets the almost open entry true and the
 * other four false. It then redraws the four position icons, their labels, the background and the
 * status text. For every view, a white-mode check on the dialog chooses between two sets of
 * drawables and colours.
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

/**
 * Selects the almost open position and marks only its icon and label as active.
 */
public class GateAlmostOpenClickListener implements View.OnClickListener {
    /**
     * Supplies the white-mode test and the Resources used to look up the status text colour.
     */
    public final DeviceControlDialog doorController;
    /**
     * Read on each click to decide whether anything changes; the other four entries are only
     * written.
     */
    public final SceneSettingsFragment.ActionEntry almostOpenFlag;
    public final SceneSettingsFragment.ActionEntry openFlag;
    public final SceneSettingsFragment.ActionEntry closedFlag;
    public final SceneSettingsFragment.ActionEntry almostClosedFlag;
    public final SceneSettingsFragment.ActionEntry stopFlag;
    public final ImageView openIcon;
    public final TextView openLabel;
    public final ImageView closedIcon;
    public final TextView closedLabel;
    public final ImageView almostOpenIcon;
    public final TextView almostOpenLabel;
    public final ImageView almostClosedIcon;
    public final TextView almostClosedLabel;
    /**
     * Gets the outlined button drawable here, unlike the stop listener, which sets the solid one.
     */
    public final RelativeLayout background;
    public final TextView statusText;

    public GateAlmostOpenClickListener(DeviceControlDialog doorController,
                                       SceneSettingsFragment.ActionEntry almostOpenFlag,
                                       SceneSettingsFragment.ActionEntry openFlag,
                                       SceneSettingsFragment.ActionEntry closedFlag,
                                       SceneSettingsFragment.ActionEntry almostClosedFlag,
                                       SceneSettingsFragment.ActionEntry stopFlag,
                                       ImageView openIcon,
                                       TextView openLabel,
                                       ImageView closedIcon,
                                       TextView closedLabel,
                                       ImageView almostOpenIcon,
                                       TextView almostOpenLabel,
                                       ImageView almostClosedIcon,
                                       TextView almostClosedLabel,
                                       RelativeLayout background,
                                       TextView statusText) {
        this.doorController = doorController;
        this.almostOpenFlag = almostOpenFlag;
        this.openFlag = openFlag;
        this.closedFlag = closedFlag;
        this.almostClosedFlag = almostClosedFlag;
        this.stopFlag = stopFlag;
        this.openIcon = openIcon;
        this.openLabel = openLabel;
        this.closedIcon = closedIcon;
        this.closedLabel = closedLabel;
        this.almostOpenIcon = almostOpenIcon;
        this.almostOpenLabel = almostOpenLabel;
        this.almostClosedIcon = almostClosedIcon;
        this.almostClosedLabel = almostClosedLabel;
        this.background = background;
        this.statusText = statusText;
    }

    @Override
    public void onClick(View v) {
        // Clicking the position that is already selected does nothing. The cast unboxes value, so
        // almostOpenFlag must hold a Boolean; a null value throws a NullPointerException.
        if (!((boolean) almostOpenFlag.value)) {
            // The other three positions and the stop entry are cleared and this one is set, so
            // exactly one of the five entries is true afterwards.
            openFlag.value = false;
            closedFlag.value = false;
            almostClosedFlag.value = false;
            almostOpenFlag.value = true;
            stopFlag.value = false;
            // Only the almost open icon gets an on drawable and only its label is shown. The other
            // three get off drawables and hidden labels. INVISIBLE keeps their layout space, so
            // the row does not shift between choices.
            openIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
            openLabel.setVisibility(View.INVISIBLE);
            closedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
            closedLabel.setVisibility(View.INVISIBLE);
            almostOpenIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_otevreno_on_velke : R.drawable.skoro_otevreno_on);
            almostOpenLabel.setVisibility(View.VISIBLE);
            almostClosedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
            almostClosedLabel.setVisibility(View.INVISIBLE);
            // The background is outlined because a position is chosen. The status text colour
            // follows the theme: grey-white in white mode, plain white otherwise.
            background.setBackgroundResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.purple_button : R.drawable.blue_button);
            statusText.setTextColor(DeviceControlDialog.isWhiteMode(doorController) ? doorController.getResources().getColor(R.color.grey_white_text) : doorController.getResources().getColor(R.color.white_color));
        }
    }
}
