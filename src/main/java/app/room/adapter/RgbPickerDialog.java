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
import cz.dratemex.ihcmarf.view.SceneRgbPicker;

/**
 * Picks the colour and the brightness (0 to 100 %) of an RGB schedule level; OK hands both to the
 * callback, the colour as a packed ARGB int.
 */
public class RgbPickerDialog extends a.b.g.a.h implements SceneRgbPicker.OnColorChangeListener,
        CircularSeekBar.OnSeekChangeListener, DialogInterface.OnClickListener {

    public int selectedColor;
    public int percent;
    public TextView percentText;
    public ActionListener callback;

    public static RgbPickerDialog newInstance(int color, int percent) {
        RgbPickerDialog dialog = new RgbPickerDialog();
        Bundle args = new Bundle();
        args.putInt("color", color);
        args.putInt("percent", percent);
        dialog.m(args);
        return dialog;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        View v = LayoutInflater.from(h()).inflate(R.layout.dialog_schedule_level, null, false);
        v.findViewById(R.id.levelWhite).setVisibility(View.GONE);
        selectedColor = m().getInt("color");
        SceneRgbPicker picker = (SceneRgbPicker) v.findViewById(R.id.levelColor);
        picker.setColor(selectedColor);
        picker.setOnColorChangeListener(this);
        percentText = (TextView) v.findViewById(R.id.levelValue);
        CircularSeekBar bar = (CircularSeekBar) v.findViewById(R.id.levelBar);
        bar.setOnSeekArcChangeListener(this);
        bar.setProgress(m().getInt("percent"));
        return new AlertDialog.Builder(h()).setView(v).setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onColorChanged(int newColor) {
        selectedColor = newColor;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        percent = progress;
        percentText.setText(String.valueOf(progress));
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
            callback.onEvent(null, selectedColor, percent);
        }
    }
}
