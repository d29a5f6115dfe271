/*
 * Applies a white picker result to the ColorSwatchClickListener that opened it. objects[0] is the
 * white level and objects[1] a brightness percentage. The white level is stored in the Level,
 * turned into a display color by the adapter's colorForBrightness and painted on the swatch. The
 * percentage is shown unchanged and stored scaled to 0-255.
 */
package app.colorpicker;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;

public class WhitePickerCallback implements ActionListener {
    public final ColorSwatchClickListener swatch;

    public WhitePickerCallback(ColorSwatchClickListener swatch) {
        this.swatch = swatch;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object... objects) {
        if (objects != null) {
            swatch.color.white = Integer.parseInt(objects[0].toString());
            DeviceScheduleFragment.ModeAdapter.setSelectedPosition(swatch.state, swatch.state.colorForBrightness(swatch.color.white));
            swatch.swatchView.setColor(DeviceScheduleFragment.ModeAdapter.getSelectedPosition(swatch.state));
            // percent to 0-255
            double value = Math.round(((double) Integer.parseInt(objects[1].toString())) / 100 * 255);
            // For example, 100 gives 255 and 0 gives 0.
            swatch.color.value = String.valueOf((int) (value - (value % 1)));
            swatch.inputView.setText(objects[1].toString());
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object object) {

    }
}
