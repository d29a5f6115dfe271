/*
 * Two-state form for the price per kWh and its currency, both kept in FeatureFlags under "price"
 * and "currency". The fields start filled from those keys. The button's first press enables them;
 * the next press checks the price and saves both. The price download receivers call setDownloading
 * and cancelEditing from outside, so a finished download replaces any unsaved edit with the stored
 * values.
 */
package app.shared.core.adapter;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;

import app.prefs.FeatureFlags;

/**
 * The price per kWh and its currency, as the selected meter gave them; "edit" lets them be changed
 * by hand until they are saved or the editing is cancelled.
 */
public class EnergySettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Chooses what onClick does: false means the next press unlocks the fields, true means it
     * saves.
     */
    public boolean editing;
    public EditText price, currency;
    public Button edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_settings, container, false);
        price = (EditText) view.findViewById(R.id.price);
        currency = (EditText) view.findViewById(R.id.currency);
        edit = (Button) view.findViewById(R.id.editPrices);
        edit.setOnClickListener(this);
        showPrices();
        return view;
    }

    public void showPrices() {
        price.setText(FeatureFlags.INSTANCE.getString("price"));
        currency.setText(FeatureFlags.INSTANCE.getString("currency"));
    }

    /**
     * Only called by the price receivers after they find this page in R.id.content, so the view
     * exists.
     */
    public void setDownloading(boolean downloading) {
        getView().findViewById(R.id.priceProgress).setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the flag, both fields' enabled state and the button label in step. Calling with false
     * relocks without saving.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        price.setEnabled(editing);
        currency.setEnabled(editing);
        edit.setText(editing ? R.string.saveItem : R.string.editPrices);
    }

    /**
     * Drops typed text by reloading both fields from FeatureFlags.
     */
    public void cancelEditing() {
        setEditing(false);
        showPrices();
    }

    @Override
    public void onClick(View v) {
        // The first press only unlocks the fields and relabels the button; nothing is checked
        // until the next press.
        if (!editing) {
            setEditing(true);
            return;
        }
        try {
            // The parsed value is thrown away and the text is saved as typed. A price saved here
            // therefore parses later, as in the meter detail's pricing.
            Double.parseDouble(price.getText().toString());
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.insertNumber, Toast.LENGTH_SHORT).show();
            return;
        }
        // Currency is not checked and may be empty. After saving, the fields lock again.
        FeatureFlags.INSTANCE.set("price", price.getText().toString());
        FeatureFlags.INSTANCE.set("currency", currency.getText().toString());
        setEditing(false);
        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
    }
}
