/*
 * A white-light level picker built on the shared level view with the colour picker hidden. The
 * outer loop gets its own listener and starts from the white argument, and the inner brightness
 * loop gets a second listener. The static accessors expose the dialog's fields to code outside it.
 * OK sends 255 minus the stored colour progress, together with the brightness percent.
 */
package app.room.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

/**
 * Picks the white of a white-light schedule level on the outer loop (its thumb takes the colour of
 * that white) and the brightness, 0 to 100 %, on the inner one; OK hands both to the callback. The
 * loop runs reversed and shifted: progress = 245 - white, kept between 10 and 245.
 */
public class WhitePickerDialog extends LevelPickerDialog {

    public int selectedColor;
    public int colorProgress;
    public Drawable thumb;
    public CircularSeekBar colorBar;

    public static WhitePickerDialog newInstance(int white, int percent) {
        WhitePickerDialog dialog = new WhitePickerDialog();
        Bundle args = new Bundle();
        args.putInt("white", white);
        args.putInt("percent", percent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = levelView(R.id.levelColor);
        colorBar = (CircularSeekBar) v.findViewById(R.id.levelWhite);
        colorBar.setmMax(235);
        colorBar.setOnSeekArcChangeListener(new SeekBarColorListener(this));
        // For example, white 200 puts the loop at 255 - 200 - 10 = 45.
        colorBar.setProgress(255 - getArguments().getInt("white") - 10);
        return levelDialog(v, new SeekBarProgressListener(this));
    }

    /**
     * The thumb colour for a loop progress, one colour per 8 steps, from warm to cold white.
     */
    public int progressToColor(int progress) {
        // The table has thirty entries: index 0 is for the lowest progress, and index 29 is for
        // any progress above 232.
        int[] colors = {-1473228, -1275082, -1208521, -1075910, -942788, -744641, -742847, -1003454, -1263805, -1524156,
                -1653946, -1914554, -1913270, -1781682, -1650351, -1453226, -1387431, -1190048, -1386383, -2240386,
                -858465, -924000, -791629, -659255, -461610, -329756, -131852, -66059, -1, -1};
        // Any progress below 9 gives the first colour, so 8 lands here rather than in the loop's
        // first band.
        if (progress < 9) {
            return colors[0];
        }
        for (int i = 1; i < colors.length - 1; i++) {
            // The bands are [8i, 8i+8] and share their ends, and the lower band wins, so 16 gives
            // colors[1] and 100 gives colors[12]. The loop stops at i = 28 (224 to 232), so any
            // progress above 232 falls through to the last colour.
            if (progress >= i * 8 && progress <= (i + 1) * 8) {
                return colors[i];
            }
        }
        return colors[colors.length - 1];
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // colorProgress holds whatever setColorProgress last stored; as an int field it starts
            // at 0, which would send 255.
            callback.onEvent(null, 255 - colorProgress, percent);
        }
    }

    /**
     * Each static accessor reads or writes a single field of the given dialog. percentBar and
     * percentText are set in levelDialog, so their getters return null before onCreateDialog has
     * run.
     */
    public static void setSelectedColor(WhitePickerDialog dialog, int color) {
        dialog.selectedColor = color;
    }

    public static int getSelectedColor(WhitePickerDialog dialog) {
        return dialog.selectedColor;
    }

    public static void setColorProgress(WhitePickerDialog dialog, int progress) {
        dialog.colorProgress = progress;
    }

    public static void setThumb(WhitePickerDialog dialog, Drawable thumb) {
        dialog.thumb = thumb;
    }

    public static Drawable getThumb(WhitePickerDialog dialog) {
        return dialog.thumb;
    }

    public static CircularSeekBar getColorBar(WhitePickerDialog dialog) {
        return dialog.colorBar;
    }

    public static CircularSeekBar getProgressBar(WhitePickerDialog dialog) {
        return dialog.percentBar;
    }

    public static void setProgressValue(WhitePickerDialog dialog, int value) {
        dialog.percent = value;
    }

    public static TextView getProgressText(WhitePickerDialog dialog) {
        return dialog.percentText;
    }
}
