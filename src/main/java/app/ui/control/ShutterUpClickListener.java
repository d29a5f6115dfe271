/*
 * Toggles the up choice in an up, stop and down button group. Three action entries hold the
 * selection. If up is already set, a click clears only that entry and outlines its button.
 * Otherwise up is set, stop and down are cleared, and all three buttons and labels are redrawn so
 * only up looks solid. A deselecting click can leave all three entries false.
 */
package app.ui.control;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marf_us.R;

public class ShutterUpClickListener implements View.OnClickListener {
    /**
     * Source of the white-mode test, of Resources for colours, and of the context for
     * setLabelColor.
     */
    public final DeviceControlDialog controller;
    public final SceneSettingsFragment.ActionEntry upFlag;
    public final RelativeLayout upButton;
    /**
     * View whose children txtUp, txtStop and txtDown are recoloured through setLabelColor.
     */
    public final View labelRoot;
    public final SceneSettingsFragment.ActionEntry stopFlag;
    public final SceneSettingsFragment.ActionEntry downFlag;
    public final RelativeLayout stopButton;
    public final RelativeLayout downButton;

    public ShutterUpClickListener(DeviceControlDialog controller, SceneSettingsFragment.ActionEntry upFlag, RelativeLayout upButton, View labelRoot, SceneSettingsFragment.ActionEntry stopFlag, SceneSettingsFragment.ActionEntry downFlag, RelativeLayout stopButton, RelativeLayout downButton) {
        this.controller = controller;
        this.upFlag = upFlag;
        this.upButton = upButton;
        this.labelRoot = labelRoot;
        this.stopFlag = stopFlag;
        this.downFlag = downFlag;
        this.stopButton = stopButton;
        this.downButton = downButton;
    }

    @Override
    public void onClick(View v) {
        // Unboxing the cast requires upFlag to hold a Boolean; null throws a NullPointerException.
        if ((boolean) upFlag.value) {
            // Only up is cleared here; stop and down are left as they were.
            upFlag.value = false;
            upButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            // An unselected label follows the theme, grey-to-white or white. A selected label is
            // always plain white.
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtUp, DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
        } else {
            // Setting up and clearing stop and down leaves at most one of the three entries true.
            upFlag.value = true;
            stopFlag.value = false;
            downFlag.value = false;
            upButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtUp, controller.getResources().getColor(android.R.color.white));
            // Stop and down are redrawn outlined on every selection of up, even when already
            // outlined.
            stopButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtStop, DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            downButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtDown, DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));

        }
    }
}
