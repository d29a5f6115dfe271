/*
 * Applies an RGB picker result to the SwatchClickListener that opened it. objects[0] is a packed
 * color and objects[1] a brightness percentage, so both must be present. The adapter keeps the
 * color, the swatch view paints it, and the level receives its red, green and blue channels. The
 * input view shows the percentage, while the level keeps it scaled to 0-255.
 */
package app.colorpicker;

import android.graphics.Color;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;

public class RgbSwatchCallback implements ActionListener {
    public final SwatchClickListener swatch;

    public RgbSwatchCallback(SwatchClickListener swatch) {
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
            // For example, 10 gives 10 / 100 * 255 = 25.5, which rounds to 26, so value becomes
            // "26" and the view shows "10".
            swatch.color.value = String.valueOf((int) (value - (value % 1)));
            swatch.inputView.setText(objects[1].toString());
        }
    }

    @Override
    public void onEvent(CallbackEvent event, Object object) {

    }
}
