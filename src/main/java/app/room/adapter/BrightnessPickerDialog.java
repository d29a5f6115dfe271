package app.room.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.device.listener.ActionListener;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

/**
 * Picks the brightness of a schedule level, 0 to 100; OK hands it to the callback.
 */
public class BrightnessPickerDialog extends a.b.g.a.h implements CircularSeekBar.OnSeekChangeListener, DialogInterface.OnClickListener {

    public int value;
    public TextView valueText;
    public ActionListener callback;

    public static BrightnessPickerDialog newInstance(int value) {
        BrightnessPickerDialog dialog = new BrightnessPickerDialog();
        Bundle args = new Bundle();
        args.putInt("value", value);
        dialog.m(args);
        return dialog;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        View v = LayoutInflater.from(h()).inflate(R.layout.dialog_schedule_level, null, false);
        v.findViewById(R.id.levelColor).setVisibility(View.GONE);
        v.findViewById(R.id.levelWhite).setVisibility(View.GONE);
        valueText = (TextView) v.findViewById(R.id.levelValue);
        CircularSeekBar bar = (CircularSeekBar) v.findViewById(R.id.levelBar);
        bar.setOnSeekArcChangeListener(this);
        bar.setProgress(m().getInt("value"));
        return new AlertDialog.Builder(h()).setView(v).setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        value = progress;
        valueText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onEvent(null, (Object) value);
        }
    }
}
