/*
 * Handles the opacity seek bar of the device control dialog. Each change paints the thumb with the
 * dialog's scaledColor for the progress and stores an alpha value derived from the progress in the
 * action entry.
 */
package app.ui.control;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class OpacitySeekListener implements CircularSeekBar.OnSeekChangeListener {
    public final DeviceControlDialog owner;
    public final SceneSettingsFragment.ActionEntry alphaHolder;
    public final Drawable background;
    public final CircularSeekBar seekBar;

    public OpacitySeekListener(DeviceControlDialog fragment, SceneSettingsFragment.ActionEntry alphaHolder, final Drawable drawable, final CircularSeekBar seekBar){
        this.owner = fragment;
        this.alphaHolder = alphaHolder;
        this.background = drawable;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        int color = owner.scaledColor(progress);

        // Alpha falls as progress rises, with an offset of 10. For example, progress 0 gives 245
        // and progress 100 gives 145.
        alphaHolder.value = 255 - (progress + 10);
        if(background instanceof GradientDrawable)
            ((GradientDrawable) background).setColor(color);
        // The thumb is set on every change, even when the drawable is not a GradientDrawable and
        // so kept its old colour.
        this.seekBar.setmThumb(background);
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {}
}
