package cz.dratemex.ihcmarf.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cz.dratemex.ihc_marf_us.R;

import app.loader.DoorbellContract;
import app.prefs.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * The intercom: whether it is on, and the door stations whose calls it takes, each added by its
 * name and its SIP name.
 */
public class ActivitySipPreferences extends ActivitySettingsList {

    public CheckBox enable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList(R.string.addIntercom);
        enable = (CheckBox) findViewById(R.id.enable);
        enable.setChecked(FeatureFlags.INSTANCE.getBoolean(getString(R.string.sipkey)));
        enable.setOnClickListener(this);
        urlField.setHint(R.string.sipName);
        showItems();
    }

    @Override
    public List<String> items() {
        List<String> names = new ArrayList<>();
        Cursor cursor = DoorbellContract.createLoader(this).loadInBackground();
        while (cursor.moveToNext()) {
            DoorbellContract.DoorbellEntry doorbell = DoorbellContract.fromCursor(cursor);
            names.add(doorbell.name + " (" + doorbell.sipName + ")");
        }
        cursor.close();
        return names;
    }

    @Override
    public void add(String name, String sipName) {
        DoorbellContract.DoorbellEntry doorbell = new DoorbellContract.DoorbellEntry();
        doorbell.name = name;
        doorbell.sipName = sipName;
        doorbell.type = DoorbellContract.DoorbellType.iHC;
        DoorbellContract.save(doorbell);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enable) {
            FeatureFlags.INSTANCE.put(getString(R.string.sipkey), enable.isChecked());
            return;
        }
        super.onClick(v);
    }
}
