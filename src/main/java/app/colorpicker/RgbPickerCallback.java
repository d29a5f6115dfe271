/*
 * Applies an RGB picker result to the ColorSwatchClickListener that opened it. objects[0] is a
 * packed color and objects[1] a brightness percentage, so at least two elements are required. The
 * color is stored in the adapter, painted on the swatch view and split into the level's red, green
 * and blue. The percentage is shown as-is and stored scaled to 0-255.
 */
package app.colorpicker;

import android.graphics.Color;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;

public class RgbPickerCallback implements ActionListener {
    public final ColorSwatchClickListener swatch;

    public RgbPickerCallback(ColorSwatchClickListener swatch) {
        this.swatch = swatch;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object... objects) {
        if (objects != null) {
            DeviceScheduleFragment.ModeAdapter.setSelectedPosition(swatch.state, Integer.parseInt(objects[0].toString()));
            swatch.swatchView.setColor(DeviceScheduleFragment.ModeAdapter.getSelectedPosition(swatch.state));
            swatch.color.red = Color.red(DeviceScheduleFragment.ModeAdapter.getSelectedPosition(swatch.state));
            swatch.color.green = Color.green(DeviceScheduleFragment.ModeAdapter.getSelectedPosition(swatch.state));
            swatch.color.blue = Color.blue(DeviceScheduleFragment.ModeAdapter.getSelectedPosition(swatch.state));
            // percent to 0-255
            double value = Math.round(((double) Integer.parseInt(objects[1].toString())) / 100 * 255);
            // For example, 50 gives 50 / 100 * 255 = 127.5, which rounds to 128, so value becomes
            // "128" while the view shows "50".
            swatch.color.value = String.valueOf((int) (value - (value % 1)));
            swatch.inputView.setText(objects[1].toString());
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object object) {

    }
}
