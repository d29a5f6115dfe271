/*
 * Writes a received price string into the adapter's price view as a two-decimal number followed by
 * the currency text from the feature flags; null payloads and varargs events change nothing.
 */
package app.elan.adapter;

import app.device.listener.ActionListener;
import app.prefs.FeatureFlags;

import java.util.Locale;

/**
 * Simple ActionListener which formats price and adds currency unit
 */
public class PriceTextCallback implements ActionListener {

    public final ElanAdapter list;

    public PriceTextCallback(ElanAdapter list) {
        this.list = list;
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object data) {
        if (data != null) {
            // Locale.US fixes the decimal point, so "3.456" is shown as "3.46" plus the currency;
            // a non-numeric string throws NumberFormatException.
            ElanAdapter.getPriceView(list).setText(String.format(Locale.US, "%.2f %s", Double.parseDouble((String) data), FeatureFlags.INSTANCE.getString("currency")));
        }
    }

    @Override
    public void onEvent(CallbackEvent callbackEvent, Object ... data) {
        //do nothing
    }
}
