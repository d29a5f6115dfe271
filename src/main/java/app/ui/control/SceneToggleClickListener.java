/*
 * Flips a Boolean scene setting on each click and restyles the circusScene button and its
 * circusSceneTxt label to match: solid with white text when on, outlined when off. Turning the
 * scene on first zeroes both circular bars through the owner. This pairs with
 * BrightnessSeekListener, which turns the scene off again when its bar moves.
 */
package app.ui.control;

import android.util.Log;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SceneToggleClickListener implements View.OnClickListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry setting;
    public final CircularSeekBar bar;
    public final CircularSeekBar bar1;
    public final View view;

    public SceneToggleClickListener(DeviceControlDialog owner,
                                    SceneSettingsFragment.ActionEntry setting, CircularSeekBar bar, CircularSeekBar bar1, View view) {
        this.owner = owner;
        this.setting = setting;
        this.bar = bar;
        this.bar1 = bar1;
        this.view = view;
    }


    @Override
    public void onClick(View hidden) {
        // The reset happens before the flip, so it runs only on the click that turns the scene on;
        // setting.value must be a non-null Boolean.
        if (!(Boolean) setting.value) {
            DeviceControlDialog.setBarProgress(owner, bar, 0);
            DeviceControlDialog.setBarProgress(owner, bar1, 0);
        }

        setting.value = !(Boolean) setting.value;
        // Logs the new value at error level under the tag demo.value on every click.
        Log.e("demo.value", "" + setting.value);
        DeviceControlDialog.setViewBackgroundInt(owner, view, R.id.circusScene, (Boolean) setting.value ?
                DeviceControlDialog.isWhiteMode((owner)) ?
                        R.drawable.purple_solid_button : R.drawable.blue_solid_button :
                DeviceControlDialog.isWhiteMode((owner)) ?
                        R.drawable.purple_button : R.drawable.blue_button);

        // Text is white whenever the scene is on or white mode is off; only an off scene in white
        // mode uses white_grey_to_white_click.
        DeviceControlDialog.setTextColorById(owner, view, R.id.circusSceneTxt, (Boolean) setting.value
                ? owner.getResources().getColor(android.R.color.white)
                : DeviceControlDialog.isWhiteMode((owner)) ?
                owner.getResources().getColor(R.color.white_grey_to_white_click)
                : owner.getResources().getColor(android.R.color.white));
    }
}
