/*
 * Toggles the stop entry of a stop/up/down button trio in the dialog. Switching stop off restyles
 * only its own layout and label. Switching it on sets the up and down entries to false and draws
 * their layouts and labels as unselected, so stop is the only one of the three left on.
 * Backgrounds are set directly on the layouts passed in, while label colors are changed through
 * the dialog by view id inside the captured layout.
 */
package app.ui.control;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_marf_us.R;

public class StopUpDownToggleClickListener implements View.OnClickListener {

    public final DeviceControlDialog presenter;
    public final SceneSettingsFragment.ActionEntry stateItem;
    public final RelativeLayout stopLayout;
    public final View view;
    public final SceneSettingsFragment.ActionEntry upItem;
    public final SceneSettingsFragment.ActionEntry downItem;
    public final RelativeLayout upLayout;
    public final RelativeLayout downLayout;

    public StopUpDownToggleClickListener(DeviceControlDialog presenter, SceneSettingsFragment.ActionEntry stateItem, RelativeLayout stopLayout, View view, SceneSettingsFragment.ActionEntry upItem, SceneSettingsFragment.ActionEntry downItem, RelativeLayout upLayout, RelativeLayout downLayout) {
        this.presenter = presenter;
        this.stateItem = stateItem;
        this.stopLayout = stopLayout;
        this.view = view;
        this.upItem = upItem;
        this.downItem = downItem;
        this.upLayout = upLayout;
        this.downLayout = downLayout;
    }

    @Override
    public void onClick(View view) {
        // stateItem must hold a Boolean, and its value before this click decides the branch.
        if ((Boolean) stateItem.value) {
            stateItem.value = false;
            stopLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);
            // Unselected text is the grey-to-white color in white mode and plain white otherwise.
            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtStop, (DeviceControlDialog.isWhiteMode(presenter)?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white)));
        } else{
            stateItem.value = true;
            // Clearing up and down before restyling keeps the entries in agreement with how all
            // three buttons are drawn.
            upItem.value = false;
            downItem.value = false;
            stopLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_solid_button:R.drawable.blue_solid_button);

            // Selected text is white in both themes.
            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtStop, presenter.getResources().getColor(android.R.color.white));

            upLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);

            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtUp, (DeviceControlDialog.isWhiteMode(presenter)?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white)));


            downLayout.setBackgroundResource(DeviceControlDialog.isWhiteMode(presenter)?R.drawable.purple_button:R.drawable.blue_button);

            DeviceControlDialog.setTextColorById(presenter,this.view, R.id.txtDown, (DeviceControlDialog.isWhiteMode(presenter)?presenter.getResources().getColor(R.color.white_grey_to_white_click):presenter.getResources().getColor(android.R.color.white)));

        }

    }
}
