/*
 * An RGB level picker in which the shared level view keeps its colour picker and brightness loop
 * and hides the white picker. The colour starts from the "color" argument and follows every change
 * the picker reports, while the brightness follows the loop through the base class. OK sends both
 * values; Cancel has no listener, so it drops them.
 */
package app.room.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.SceneRgbPicker;

/**
 * Picks the colour and the brightness (0 to 100 %) of an RGB schedule level; OK hands both to the
 * callback, the colour as a packed ARGB int.
 */
public class RgbPickerDialog extends LevelPickerDialog implements SceneRgbPicker.OnColorChangeListener {

    public int selectedColor;

    public static RgbPickerDialog newInstance(int color, int percent) {
        RgbPickerDialog dialog = new RgbPickerDialog();
        Bundle args = new Bundle();
        args.putInt("color", color);
        args.putInt("percent", percent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = levelView(R.id.levelWhite);
        // Read before the picker is set up, so OK without any colour change still returns the
        // starting colour.
        selectedColor = getArguments().getInt("color");
        SceneRgbPicker picker = (SceneRgbPicker) v.findViewById(R.id.levelColor);
        picker.setColor(selectedColor);
        picker.setOnColorChangeListener(this);
        return levelDialog(v, this);
    }

    @Override
    public void onColorChanged(int newColor) {
        selectedColor = newColor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onEvent(null, selectedColor, percent);
        }
    }
}
