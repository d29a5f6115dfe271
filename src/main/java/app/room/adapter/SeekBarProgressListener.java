/*
 * Mirrors a circular seek bar's progress into the white picker's progress bar, stored value and
 * label; progress 55 sets all three to 55, the label as the text "55".
 */
package app.room.adapter;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SeekBarProgressListener implements CircularSeekBar.OnSeekChangeListener {
    public final WhitePickerDialog owner;

    public SeekBarProgressListener(WhitePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress,
                                  boolean fromUser) {
        WhitePickerDialog.getProgressBar(owner).setmProgress(progress);
        // Stored as the raw progress, without the offset the color listener adds.
        WhitePickerDialog.setProgressValue(owner, progress);
        WhitePickerDialog.getProgressText(owner).setText(String.valueOf(progress));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }
}
