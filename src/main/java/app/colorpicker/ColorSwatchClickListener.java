/*
 * Opens a picker dialog when a level's swatch is tapped, choosing the dialog by the fragment's
 * device type: RGB, white, or brightness for any other type. Each dialog gets a callback that
 * holds this listener. That callback later writes the result into the shared Level, the input view
 * and the swatch view, so these fields carry the state from click to callback.
 */
package app.colorpicker;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.model.Device2.ProductType;
import app.model.Schedule.Level;
import app.room.adapter.BrightnessPickerDialog;
import app.room.adapter.RgbPickerDialog;
import app.room.adapter.WhitePickerDialog;
import cz.dratemex.ihcmarf.view.RoundRect;

public class ColorSwatchClickListener implements View.OnClickListener {
    /**
     * Supplies the fragment, which gives the device type and fragment manager, and stores the
     * picked color for the callbacks.
     */
    public final DeviceScheduleFragment.ModeAdapter state;
    public final Level color;
    public final TextView inputView;
    public final RoundRect swatchView;

    public ColorSwatchClickListener(DeviceScheduleFragment.ModeAdapter modeAdapter, Level color, TextView inputView, RoundRect swatchView) {
        this.state = modeAdapter;
        this.color = color;
        this.inputView = inputView;
        this.swatchView = swatchView;
    }

    @Override
    public void onClick(View v) {
        if (DeviceScheduleFragment.getDeviceType(state.fragment) == ProductType.rgb) {
            // The input view's text must parse as an int, or parseInt throws before any dialog
            // opens.
            RgbPickerDialog rgbPickerDialog = RgbPickerDialog.newInstance(
                    Color.argb(255, color.red, color.green, color.blue), Integer.parseInt(inputView.getText().toString()));
            rgbPickerDialog.setCallback(new RgbPickerCallback(this));
            rgbPickerDialog.show((state.fragment).getFragmentManager(), "pickerColor");
        } else if (DeviceScheduleFragment.getDeviceType(state.fragment) == ProductType.white) {
            WhitePickerDialog whitePickerDialog = WhitePickerDialog.newInstance(color.white, Integer.parseInt(inputView.getText().toString()));
            whitePickerDialog.setCallback(new WhitePickerCallback(this));
            whitePickerDialog.show((state.fragment).getFragmentManager(), "whitePicker");
        } else {
            // The brightness dialog starts from the level's value rather than from the input text,
            // so color.value must also hold digits.
            BrightnessPickerDialog brightnessPickerDialog = BrightnessPickerDialog.newInstance(Integer.parseInt(color.value));
            brightnessPickerDialog.setCallback(new BrightnessPickerCallback(this));
            brightnessPickerDialog.show((state.fragment).getFragmentManager(), "pickerBrightness");
        }
    }

}
