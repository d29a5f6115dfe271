/*
 * Spreads a picked color across the scene group's entries. Each entry whose command kind is red,
 * green or blue receives that 0–255 channel of the new color; other entries are left alone.
 */
package app.ui.control;

import android.graphics.Color;

import app.model.DeviceCommand;
import cz.dratemex.ihcmarf.view.SceneRgbPicker;

public class RgbPickerListener implements SceneRgbPicker.OnColorChangeListener {

    public final DeviceListAdapter.ScreenOwnerHolder owner;
    public final SceneSettingsFragment.ActionGroup scene;
    public RgbPickerListener(DeviceListAdapter.ScreenOwnerHolder owner, SceneSettingsFragment.ActionGroup scene) {
        this.owner = owner;
        this.scene = scene;
    }


    @Override
    public void onColorChanged(int newColor) {

        // Every matching entry is written, so several entries for one channel all get the same
        // value, and alpha is discarded.
        for (SceneSettingsFragment.ActionEntry item : scene.entries) {
            if (item.action.kind == DeviceCommand.CommandKind.blue) {
                item.value = Color.blue(newColor);

            } else if (item.action.kind == DeviceCommand.CommandKind.red) {
                item.value = Color.red(newColor);

            } else if (item.action.kind == DeviceCommand.CommandKind.green) {
                item.value = Color.green(newColor);
            }
        }
    }
}
