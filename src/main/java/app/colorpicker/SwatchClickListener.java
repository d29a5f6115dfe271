/*
 * Opens a color dialog when a level's swatch is tapped: an RGB picker when the fragment's device
 * type is rgb, and a white picker for every other type. The dialog reports back through
 * RgbSwatchCallback or WhiteSwatchCallback. These callbacks hold this listener and update its
 * level, input view and swatch view, using the adapter to store the chosen color.
 */
package app.colorpicker;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.model.Device2.ProductType;
import app.model.Schedule.Level;
import app.room.adapter.RgbPickerDialog;
import app.room.adapter.WhitePickerDialog;
import cz.dratemex.ihcmarf.view.RoundRect;

public class SwatchClickListener implements View.OnClickListener {
    public final DeviceScheduleFragment.ModeAdapter state;
    public final Level color;
    public final TextView inputView;
    public final RoundRect swatchView;

    public SwatchClickListener(DeviceScheduleFragment.ModeAdapter modeAdapter, Level color, TextView inputView, RoundRect swatchView) {
        this.state = modeAdapter;
        this.color = color;
        this.inputView = inputView;
        this.swatchView = swatchView;
    }

    @Override
    public void onClick(View v) {
        if (DeviceScheduleFragment.getDeviceType(state.fragment) == ProductType.rgb) {
            // The input view holds the brightness percentage as text and must parse as an int, or
            // parseInt throws before any dialog opens.
            RgbPickerDialog rgbPickerDialog = RgbPickerDialog.newInstance(
                    Color.argb(255, color.red, color.green, color.blue), Integer.parseInt(inputView.getText().toString()));
            rgbPickerDialog.setCallback(new RgbSwatchCallback(this));
            rgbPickerDialog.show((state.fragment).getFragmentManager(), "pickerColor");
        } else {
            WhitePickerDialog whitePickerDialog = WhitePickerDialog.newInstance(color.white, Integer.parseInt(inputView.getText().toString()));
            whitePickerDialog.setCallback(new WhiteSwatchCallback(this));
            whitePickerDialog.show((state.fragment).getFragmentManager(), "whitePicker");
        }
    }

}
