/*
 * Handles the colour wheel seek bar of the device control dialog. On a change, if the enabled
 * entry is true, it first sets that entry to false and restyles the circusScene button and its
 * text. It then stores the red, green and blue parts of the dialog's colorAt colour for the
 * progress into three action entries and paints the thumb with that colour.
 */
package app.ui.control;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ColorSeekListener implements CircularSeekBar.OnSeekChangeListener {
    public final DeviceControlDialog owner;
    /**
     * enabledHolder must hold a Boolean, because its value is cast and unboxed on every change,
     * and a null value would throw.
     */
    public final SceneSettingsFragment.ActionEntry enabledHolder, redHolder, greenHolder, blueHolder;
    public final View view;
    public final Drawable drawable;
    public final CircularSeekBar seekBar;

    public ColorSeekListener(DeviceControlDialog fragment, SceneSettingsFragment.ActionEntry enabledHolder, final View view, SceneSettingsFragment.ActionEntry redHolder, SceneSettingsFragment.ActionEntry greenHolder, SceneSettingsFragment.ActionEntry blueHolder, final Drawable drawable, final CircularSeekBar seekBar){
        this.owner = fragment;
        this.enabledHolder = enabledHolder;
        this.view = view;
        this.redHolder = redHolder;
        this.greenHolder = greenHolder;
        this.blueHolder = blueHolder;
        this.drawable = drawable;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // After the first change sets this to false, later moves skip the restyling until other
        // code sets the flag to true again.
        if((Boolean) enabledHolder.value){
            enabledHolder.value = false;
            // The button style follows isHighlighted: purple_button when it is true, blue_button
            // otherwise. The text colour on the next line makes the same choice.
            DeviceControlDialog.setViewBackground(owner, view, R.id.circusScene, DeviceControlDialog.isHighlighted(owner) ? R.drawable.purple_button : R.drawable.blue_button);
            DeviceControlDialog.setViewTextColor(owner, view, R.id.circusSceneTxt, DeviceControlDialog.isHighlighted(owner) ? owner.getResources().getColor(R.color.white_grey_to_white_click) : owner.getResources().getColor(android.R.color.white));
        }
        // Each channel is taken from the same colorAt(progress) result as an int from 0 to 255.
        // For example, a colour of 0xFF3366 stores 255, 51 and 102.
        redHolder.value = Color.red(owner.colorAt(progress));
        greenHolder.value = Color.green(owner.colorAt(progress));
        blueHolder.value = Color.blue(owner.colorAt(progress));
        if(drawable instanceof GradientDrawable)
            ((GradientDrawable)drawable).setColor(owner.colorAt(progress));
        // The thumb is set even when the drawable is not a GradientDrawable, in which case the
        // thumb keeps its previous colour.
        this.seekBar.setmThumb(drawable);
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {}
}
