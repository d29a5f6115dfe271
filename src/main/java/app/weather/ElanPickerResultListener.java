package app.weather;

import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.device.listener.ActionListener;

/**
 * The eLAN picked for OpenWeatherMap ("ip:port") is shown and kept for the latitude and longitude's
 * save.
 */
public class ElanPickerResultListener implements ActionListener {

    public final ElanPickerClickListener picker;

    public ElanPickerResultListener(ElanPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object data) {
        // A null result leaves both the shown eLAN and the stored one as they were.
        if (data != null) {
            picker.display.setText((String) data);
            // The result must be a String; any other type throws ClassCastException at the casts.
            ActivityWeatherSettings.getWeatherSettings(picker.owner.outer).elanId = (String) data;
        }
    }

    /**
     * Only the single-value form carries the pick; this form ignores its data.
     */
    @Override
    public void onEvent(CallbackEvent callbackEvent, Object ... data) {
        //do nothing
    }
}
