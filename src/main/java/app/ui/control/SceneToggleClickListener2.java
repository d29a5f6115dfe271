/*
 * Flips a Boolean scene entry, then restyles the dialog's scene button and its label to show the
 * new state. When turning the scene on, it first resets both seek bars to 0 through the dialog.
 */
package app.ui.control;

import android.util.Log;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SceneToggleClickListener2 implements View.OnClickListener {

    public final DeviceControlDialog presenter;
    public final SceneSettingsFragment.ActionEntry stateItem;
    public final CircularSeekBar seekBar;
    public final CircularSeekBar seekBar2;
    public final View view;

    public SceneToggleClickListener2(DeviceControlDialog presenter, SceneSettingsFragment.ActionEntry stateItem, CircularSeekBar seekBar, CircularSeekBar seekBar2, View view) {
        this.presenter = presenter;
        this.stateItem = stateItem;
        this.seekBar = seekBar;
        this.seekBar2 = seekBar2;
        this.view = view;
    }

    @Override
    public void onClick(View view) {

        // This check reads the value before the flip, so a false entry means the scene is being
        // switched on.
        if(!(Boolean) stateItem.value){
            DeviceControlDialog.setBarProgress(presenter,seekBar,0);
            DeviceControlDialog.setBarProgress(presenter,seekBar2,0);
        }
        stateItem.value = !(Boolean) stateItem.value;
        Log.e("demo.value",stateItem.value+"" );
        // On uses the solid drawable and off uses the outlined one, each purple in white mode and
        // blue otherwise. The text is white when on; when off it is the grey-to-white color in
        // white mode and white otherwise.
        DeviceControlDialog.setViewBackgroundInt(presenter,this.view, R.id.circusScene, (Boolean) stateItem.value ? (DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_solid_button:R.drawable.blue_solid_button) : (DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button));

        DeviceControlDialog.setTextColorById(presenter,this.view, R.id.circusSceneTxt, (Boolean) stateItem.value ?presenter.getResources().getColor(android.R.color.white) : (DeviceControlDialog.isWhiteMode(presenter) ?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white)));

    }
}
