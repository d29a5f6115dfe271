package app.room.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.device.listener.ActionListener;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

/**
 * A schedule level's picker: the dialog_schedule_level view with its brightness loop (0 to 100 %,
 * shown beside it) and OK/Cancel; OK hands the picked level to the callback.
 */
public abstract class LevelPickerDialog extends android.support.v4.app.DialogFragment implements CircularSeekBar.OnSeekChangeListener, DialogInterface.OnClickListener {

    public int percent;
    public TextView percentText;
    public CircularSeekBar percentBar;
    public ActionListener callback;

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * The level view without the pickers of the given ids.
     */
    public final View levelView(int... hiddenIds) {
        // Every hidden id must exist in dialog_schedule_level; otherwise findViewById returns null
        // and this throws.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_schedule_level, null, false);
        for (int id : hiddenIds) {
            v.findViewById(id).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Sets the brightness loop to the argument "percent" (its changes go to the listener) and puts
     * the view in the dialog.
     */
    public final Dialog levelDialog(View v, CircularSeekBar.OnSeekChangeListener percentListener) {
        percentText = (TextView) v.findViewById(R.id.levelValue);
        percentBar = (CircularSeekBar) v.findViewById(R.id.levelBar);
        percentBar.setOnSeekArcChangeListener(percentListener);
        // A missing "percent" argument reads as 0.
        percentBar.setProgress(getArguments().getInt("percent"));
        // Cancel has no listener, so it only closes and the callback is not called.
        return new AlertDialog.Builder(getActivity()).setView(v).setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // OK hands on this value. It stays 0 until the loop reports a change to this dialog.
        percent = progress;
        // percentText is set in levelDialog, so this must not run before it.
        percentText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }
}
