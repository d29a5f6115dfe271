/*
 * A brightness-only level picker that hides both the colour and the white pickers of the shared
 * level view, so the dialog shows just the brightness loop, and on OK passes the loop's last
 * percent to the callback.
 */
package app.room.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.dratemex.ihc_marf_us.R;

/**
 * Picks the brightness of a schedule level, 0 to 100; OK hands it to the callback.
 */
public class BrightnessPickerDialog extends LevelPickerDialog {

    public static BrightnessPickerDialog newInstance(int value) {
        BrightnessPickerDialog dialog = new BrightnessPickerDialog();
        Bundle args = new Bundle();
        // Stored under "percent", the key that levelDialog reads to set the loop's starting
        // position.
        args.putInt("percent", value);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return levelDialog(levelView(R.id.levelColor, R.id.levelWhite), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onEvent(null, (Object) percent);
        }
    }
}
