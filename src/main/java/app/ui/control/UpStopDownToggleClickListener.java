/*
 * Toggles the up entry of an up/stop/down button trio. Switching off restyles only the up layout
 * and label. Switching on also sets the stop and down entries to false and draws both as
 * unselected, leaving up as the single active choice. Backgrounds go straight to the layouts given
 * at construction, while label colors go through the dialog by id within the captured view.
 */
package app.ui.control;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marf_us.R;

public class UpStopDownToggleClickListener implements View.OnClickListener {

    public final DeviceControlDialog presenter;
    public final SceneSettingsFragment.ActionEntry stateItem;
    public final RelativeLayout upLayout;
    public final View view;
    public final SceneSettingsFragment.ActionEntry stopItem;
    public final SceneSettingsFragment.ActionEntry downItem;
    public final RelativeLayout stopLayout;
    public final RelativeLayout downLayout;

    public UpStopDownToggleClickListener(DeviceControlDialog presenter, SceneSettingsFragment.ActionEntry stateItem, RelativeLayout upLayout, View view, SceneSettingsFragment.ActionEntry stopItem, SceneSettingsFragment.ActionEntry downItem, RelativeLayout stopLayout, RelativeLayout downLayout) {
        this.presenter = presenter;
        this.stateItem = stateItem;
        this.upLayout = upLayout;
        this.view = view;
        this.stopItem = stopItem;
        this.downItem = downItem;
        this.stopLayout = stopLayout;
        this.downLayout = downLayout;
    }

    @Override
    public void onClick(View view) {
        // The entry must hold a Boolean, and its value before this click decides whether this
        // press turns it off or on.
        if ((Boolean) stateItem.value) {
            stateItem.value = false;
            upLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);
            // Off text uses the grey-to-white color in white mode and white otherwise.
            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtUp, (DeviceControlDialog.isWhiteMode(presenter)?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white)));
        } else{
            stateItem.value = true;
            // Resetting stop and down leaves only one direction true in the entries, matching the
            // styling below.
            stopItem.value = false;
            downItem.value = false;

            upLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_solid_button:R.drawable.blue_solid_button);
            // Selected text is white in either theme; the selected background is solid purple in
            // white mode and solid blue otherwise.
            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtUp, presenter.getResources().getColor(android.R.color.white));

            stopLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);

            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtStop,(DeviceControlDialog.isWhiteMode(presenter)?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white)));


            downLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);

            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtDown, (DeviceControlDialog.isWhiteMode(presenter)?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white)));

        }

    }
}
