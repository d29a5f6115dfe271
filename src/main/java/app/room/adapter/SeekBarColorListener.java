/*
 * Recolors the white picker's color-bar thumb as its progress moves, and stores the chosen color
 * and an offset progress on the dialog.
 */
package app.room.adapter;

import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SeekBarColorListener implements CircularSeekBar.OnSeekChangeListener {
    public final WhitePickerDialog owner;

    public SeekBarColorListener(WhitePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress,
                                  boolean fromUser) {
        WhitePickerDialog.setSelectedColor(owner, owner.progressToColor(progress));
        // Stores progress plus 10, so progress 30 is kept as 40.
        WhitePickerDialog.setColorProgress(owner, progress + 10);
        // The thumb is read, tinted only if it is a GradientDrawable, and set back on the bar.
        WhitePickerDialog.setThumb(owner, WhitePickerDialog.getColorBar(owner).getmThumb());
        if (WhitePickerDialog.getThumb(owner) instanceof GradientDrawable) {
            ((GradientDrawable) WhitePickerDialog.getThumb(owner)).setColor(WhitePickerDialog.getSelectedColor(owner));
        }
        WhitePickerDialog.getColorBar(owner).setmThumb(WhitePickerDialog.getThumb(owner));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }
}
