/*
 * Handles a click on the open choice of a gate control. Four position entries and an off entry
 * form a single-choice group: a click that changes the selection sets open true and the other four
 * false. It then redraws the four position icons, their labels, the background and the status
 * text. A white-mode check on the dialog picks between two drawable and colour sets for each view.
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

/**
 * Selects the open position and marks only its icon and label as active.
 */
public class GateOpenClickListener implements View.OnClickListener {
    /**
     * Provides the white-mode test and the Resources for the status text colour.
     */
    public final DeviceControlDialog doorController;
    /**
     * Read on every click; it is the only entry whose current value matters.
     */
    public final SceneSettingsFragment.ActionEntry openFlag;
    public final SceneSettingsFragment.ActionEntry closedFlag;
    public final SceneSettingsFragment.ActionEntry almostOpenFlag;
    public final SceneSettingsFragment.ActionEntry almostClosedFlag;
    public final SceneSettingsFragment.ActionEntry offFlag;
    public final ImageView openIcon;
    public final TextView openLabel;
    public final ImageView closedIcon;
    public final TextView closedLabel;
    public final ImageView almostOpenIcon;
    public final TextView almostOpenLabel;
    public final ImageView almostClosedIcon;
    public final TextView almostClosedLabel;
    public final RelativeLayout background;
    /**
     * Recoloured grey-white in white mode and plain white otherwise when open is chosen.
     */
    public final TextView statusText;

    public GateOpenClickListener(DeviceControlDialog doorController,
                                 SceneSettingsFragment.ActionEntry openFlag,
                                 SceneSettingsFragment.ActionEntry closedFlag,
                                 SceneSettingsFragment.ActionEntry almostOpenFlag,
                                 SceneSettingsFragment.ActionEntry almostClosedFlag,
                                 SceneSettingsFragment.ActionEntry offFlag,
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
        this.openFlag = openFlag;
        this.closedFlag = closedFlag;
        this.almostOpenFlag = almostOpenFlag;
        this.almostClosedFlag = almostClosedFlag;
        this.offFlag = offFlag;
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
        // Clicking open while it is selected does nothing. The cast unboxes value, so openFlag
        // must hold a Boolean rather than null.
        if (!((boolean) openFlag.value)) {
            // Open is written true and the other four false, giving exactly one set entry.
            openFlag.value = true;
            closedFlag.value = false;
            almostOpenFlag.value = false;
            almostClosedFlag.value = false;
            offFlag.value = false;
            // The open icon gets its on drawable and its label is shown. The closed, almost open
            // and almost closed icons get off drawables, and their labels become INVISIBLE while
            // keeping their space.
            openIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_otevreno_on_velke : R.drawable.otevreno_on);
            openLabel.setVisibility(View.VISIBLE);
            closedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
            closedLabel.setVisibility(View.INVISIBLE);
            almostOpenIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
            almostOpenLabel.setVisibility(View.INVISIBLE);
            almostClosedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
            almostClosedLabel.setVisibility(View.INVISIBLE);
            // An outlined background marks a position choice. Coming from stop, this replaces the
            // solid background set by the stop listener.
            background.setBackgroundResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.purple_button : R.drawable.blue_button);
            statusText.setTextColor(DeviceControlDialog.isWhiteMode(doorController) ? doorController.getResources().getColor(R.color.grey_white_text) : doorController.getResources().getColor(R.color.white_color));
        }
    }
}
