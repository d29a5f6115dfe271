/*
 * Toggles the down choice in an up, stop and down button group. Three action entries hold the
 * selection. If down is already set, a click clears only that entry and outlines its button.
 * Otherwise down is set, stop and up are cleared, and all three buttons and labels are redrawn so
 * only down looks solid. All three entries can be false at once after a deselecting click.
 */
package app.ui.control;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marf_us.R;

public class ShutterDownClickListener implements View.OnClickListener {
    /**
     * Gives the white-mode test, the Resources for colours, and the context for setLabelColor.
     */
    public final DeviceControlDialog controller;
    public final SceneSettingsFragment.ActionEntry downFlag;
    public final RelativeLayout downButton;
    /**
     * Parent view in which setLabelColor finds the txtDown, txtStop and txtUp labels by id.
     */
    public final View labelRoot;
    public final SceneSettingsFragment.ActionEntry stopFlag;
    public final SceneSettingsFragment.ActionEntry upFlag;
    public final RelativeLayout stopButton;
    public final RelativeLayout upButton;

    public ShutterDownClickListener(DeviceControlDialog controller, SceneSettingsFragment.ActionEntry downFlag, RelativeLayout downButton, View labelRoot, SceneSettingsFragment.ActionEntry stopFlag, SceneSettingsFragment.ActionEntry upFlag, RelativeLayout stopButton, RelativeLayout upButton) {
        this.controller = controller;
        this.downFlag = downFlag;
        this.downButton = downButton;
        this.labelRoot = labelRoot;
        this.stopFlag = stopFlag;
        this.upFlag = upFlag;
        this.stopButton = stopButton;
        this.upButton = upButton;
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes value, so downFlag must hold a Boolean, not null.
        if ((boolean) downFlag.value) {
            // Deselecting touches only down; stop and up keep whatever state they had.
            downFlag.value = false;
            downButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            // An unselected label is grey-to-white in white mode and plain white otherwise. A
            // selected label, as below, is always plain white.
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtDown, DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
        } else {
            // Selecting down clears the other two entries, so at most one of the three is true
            // afterwards.
            downFlag.value = true;
            stopFlag.value = false;
            upFlag.value = false;
            downButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtDown, controller.getResources().getColor(android.R.color.white));
            // Stop and up are redrawn outlined on every selection, whether or not they were
            // selected before.
            stopButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtStop, DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));
            upButton.setBackgroundResource(DeviceControlDialog.isWhiteMode(controller) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setLabelColor(controller, labelRoot, R.id.txtUp, DeviceControlDialog.isWhiteMode(controller) ? controller.getResources().getColor(R.color.white_grey_to_white_click) : controller.getResources().getColor(android.R.color.white));

        }
    }
}
