/*
 * Handles a click on the closed choice of a gate control. Four position entries and an off entry
 * form a single-choice group: a click that changes the selection sets closed true and the other
 * four false. It then redraws the four position icons, their labels, the background and the status
 * text. For every view, DeviceControlDialog.isWhiteMode picks between the white and the dark
 * drawables and colours.
 */
package app.ui.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;

/**
 * Selects the closed position and marks only its icon and label as active.
 */
public class GateClosedClickListener implements View.OnClickListener {
    /**
     * Source of the white-mode test and of the Resources for the status text colour.
     */
    public final DeviceControlDialog doorController;
    /**
     * The only entry that is read; it decides whether a click changes anything.
     */
    public final SceneSettingsFragment.ActionEntry closedFlag;
    public final SceneSettingsFragment.ActionEntry openFlag;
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
     * Recoloured for a position choice: grey-white in white mode, plain white otherwise.
     */
    public final TextView statusText;

    public GateClosedClickListener(DeviceControlDialog doorController,
                                   SceneSettingsFragment.ActionEntry closedFlag,
                                   SceneSettingsFragment.ActionEntry openFlag,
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
        this.closedFlag = closedFlag;
        this.openFlag = openFlag;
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
        // A click on closed while it is already selected is ignored. The cast unboxes value, so
        // closedFlag must hold a Boolean, not null.
        if (!((boolean) closedFlag.value)) {
            // Open, almost open, almost closed and off are all written false and closed true, so
            // afterwards exactly one of the five entries is set.
            openFlag.value = false;
            closedFlag.value = true;
            almostOpenFlag.value = false;
            almostClosedFlag.value = false;
            offFlag.value = false;
            // Only the closed icon is drawn on and only its label made visible. The other icons
            // switch to off drawables and their labels to INVISIBLE, which keeps their layout
            // space.
            openIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
            openLabel.setVisibility(View.INVISIBLE);
            closedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_zavreno_on_velke : R.drawable.zavreno_on);
            closedLabel.setVisibility(View.VISIBLE);
            almostOpenIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
            almostOpenLabel.setVisibility(View.INVISIBLE);
            almostClosedIcon.setImageResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
            almostClosedLabel.setVisibility(View.INVISIBLE);
            // The background gets the outlined drawable. The off listener sets the solid one, so
            // switching from off to closed also changes the background from solid to outlined.
            background.setBackgroundResource(DeviceControlDialog.isWhiteMode(doorController) ? R.drawable.purple_button : R.drawable.blue_button);
            statusText.setTextColor(DeviceControlDialog.isWhiteMode(doorController) ? doorController.getResources().getColor(R.color.grey_white_text) : doorController.getResources().getColor(R.color.white_color));
        }
    }
}
