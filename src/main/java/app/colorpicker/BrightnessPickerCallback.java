/*
 * Receives the brightness picked in the dialog that ColorSwatchClickListener opens, and writes the
 * same text to its input view and to its level's value.
 */
package app.colorpicker;

import app.device.listener.ActionListener;
import app.device.listener.ActionListener.CallbackEvent;

public class BrightnessPickerCallback implements ActionListener {
    public final ColorSwatchClickListener swatch;

    public BrightnessPickerCallback(ColorSwatchClickListener swatch) {
        this.swatch = swatch;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object object) {
        // Only the single-object onEvent acts, and a null result leaves both the view and the
        // level unchanged.
        if (object != null) {
            swatch.inputView.setText(object.toString());
            swatch.color.value = object.toString();
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object... objects) {

    }
}
