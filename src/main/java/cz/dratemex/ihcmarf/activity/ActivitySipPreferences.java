/*
 * Adds door stations to the settings list and stores the intercom on/off setting. In onCreate it
 * builds the shared list screen, reuses its second field for the SIP name, shows the door fields
 * and fills two spinners from the doorbell enums. A tap on add builds a DoorbellEntry from every
 * field and spinner and saves it, and a tap on the checkbox stores the setting.
 */
package cz.dratemex.ihcmarf.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cz.dratemex.ihc_marf_us.R;

import app.loader.DoorbellContract;
import app.prefs.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * The intercom: whether it is on, and the door stations whose calls it takes, each added by its
 * name, its SIP name and what the call screen needs to show its camera and open its door.
 */
public class ActivitySipPreferences extends ActivitySettingsList {

    public CheckBox enable;
    public Spinner type;
    public Spinner deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showList sets the content view, so it must come before every findViewById below.
        showList(R.string.addIntercom);
        enable = (CheckBox) findViewById(R.id.enable);
        // The checkbox starts from the stored sipkey flag; onClick writes it back under the same
        // key.
        enable.setChecked(FeatureFlags.INSTANCE.getBoolean(getString(R.string.sipkey)));
        enable.setOnClickListener(this);
        // The base class's second field is reused as the SIP name, so add() receives the SIP name
        // as its second argument.
        urlField.setHint(R.string.sipName);
        findViewById(R.id.doorFields).setVisibility(View.VISIBLE);
        // Each spinner lists every enum constant in declaration order; its selected item is the
        // constant itself, which add() casts back.
        type = spinner(R.id.doorType, DoorbellContract.DoorbellType.values());
        deviceType = spinner(R.id.doorDeviceType, DoorbellContract.DoorbellDeviceType.values());
        showItems();
    }

    @Override
    public List<String> items() {
        List<String> names = new ArrayList<>();
        // The loader's query runs right here and the code waits for its cursor; each row becomes
        // "name (sipName)", for example "Front (door1)".
        Cursor cursor = DoorbellContract.createLoader(this).loadInBackground();
        while (cursor.moveToNext()) {
            DoorbellContract.DoorbellEntry doorbell = DoorbellContract.fromCursor(cursor);
            names.add(doorbell.name + " (" + doorbell.sipName + ")");
        }
        // The cursor is closed once every row has been read.
        cursor.close();
        return names;
    }

    @Override
    public void add(String name, String sipName) {
        DoorbellContract.DoorbellEntry doorbell = new DoorbellContract.DoorbellEntry();
        doorbell.name = name;
        doorbell.sipName = sipName;
        // Only the name and SIP name fields are cleared after a save; the spinners and door fields
        // keep their values for the next station.
        doorbell.type = (DoorbellContract.DoorbellType) type.getSelectedItem();
        doorbell.deviceType = (DoorbellContract.DoorbellDeviceType) deviceType.getSelectedItem();
        doorbell.url = text(R.id.doorUrl);
        doorbell.username = text(R.id.doorUsername);
        doorbell.password = text(R.id.doorPassword);
        doorbell.switchCode = text(R.id.doorSwitchCode);
        doorbell.doorlock = text(R.id.doorlock);
        DoorbellContract.save(doorbell);
    }

    public final Spinner spinner(int id, Object[] values) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values));
        return spinner;
    }

    public final String text(int id) {
        // getText() gives an empty string for an empty field, so the entry stores "" rather than
        // null.
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The checkbox shares this listener with the add button. It is handled first so that a tap
        // on it never runs the name check, and by this point isChecked already holds the toggled
        // state.
        if (v.getId() == R.id.enable) {
            FeatureFlags.INSTANCE.put(getString(R.string.sipkey), enable.isChecked());
            return;
        }
        super.onClick(v);
    }
}
