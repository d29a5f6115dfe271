/*
 * Handles a click on the stop choice of a gate control. It sets the stop entry true and the four
 * position entries false, but only if stop was not already selected. It then turns every position
 * icon off, hides every label, makes the background solid and forces the status text to white. For
 * every icon and for the background, DeviceControlDialog.isWhiteMode picks between two drawable
 * sets.
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

/**
 * Selects the stop state: all position icons off and labels hidden, the background button highlighted.
 */
public class GateOffClickListener implements View.OnClickListener {
    /**
     * Gives the white-mode test and the Resources for the white text colour.
     */
    public final DeviceControlDialog doorController;
    /**
     * The only entry that is read; it makes a repeated click on stop a no-op.
     */
    public final SceneSettingsFragment.ActionEntry stopFlag;
    public final SceneSettingsFragment.ActionEntry openFlag;
    public final SceneSettingsFragment.ActionEntry closedFlag;
    public final SceneSettingsFragment.ActionEntry almostOpenFlag;
    public final SceneSettingsFragment.ActionEntry almostClosedFlag;
    public final ImageView openIcon;
    public final TextView openLabel;
    public final ImageView closedIcon;
    public final TextView closedLabel;
    public final ImageView almostOpenIcon;
    public final TextView almostOpenLabel;
    public final ImageView almostClosedIcon;
    public final TextView almostClosedLabel;
    /**
     * Set to the solid drawable here, while the four position listeners set the outlined one.
     */
    public final RelativeLayout background;
    public final TextView statusText;

    public GateOffClickListener(DeviceControlDialog doorController,
                                SceneSettingsFragment.ActionEntry stopFlag,
                                SceneSettingsFragment.ActionEntry openFlag,
                                SceneSettingsFragment.ActionEntry closedFlag,
                                SceneSettingsFragment.ActionEntry almostOpenFlag,
                                SceneSettingsFragment.ActionEntry almostClosedFlag,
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
        this.stopFlag = stopFlag;
        this.openFlag = openFlag;
        this.closedFlag = closedFlag;
        this.almostOpenFlag = almostOpenFlag;
        this.almostClosedFlag = almostClosedFlag;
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
        // The cast unboxes value, so stopFlag must hold a Boolean; null would throw a
        // NullPointerException.
        if (!((boolean) stopFlag.value)) {
            // All four positions are cleared and stop is set, so exactly one of the five entries
            // is true afterwards.
            openFlag.value = false;
            closedFlag.value = false;
            stopFlag.value = true;
            almostOpenFlag.value = false;
            almostClosedFlag.value = false;
            // No icon is drawn on and no label is visible, since stop is not a position. INVISIBLE
            // keeps the labels' space so the layout does not move.
            openIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
            openLabel.setVisibility(View.INVISIBLE);
            closedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
            closedLabel.setVisibility(View.INVISIBLE);
            almostOpenIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
            almostOpenLabel.setVisibility(View.INVISIBLE);
            almostClosedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
            almostClosedLabel.setVisibility(View.INVISIBLE);
            // The solid background marks stop as selected. Unlike the position listeners, the
            // status text is white in both themes, with no white-mode check.
            background.setBackgroundResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            statusText.setTextColor(doorController.getResources().getColor(R.color.white_color));
        }
    }
}
