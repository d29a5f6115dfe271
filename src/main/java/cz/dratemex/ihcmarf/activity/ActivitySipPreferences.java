package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.loader.DoorbellContract;
import app.prefs.FeatureFlags;

import java.util.ArrayList;

/**
 * The intercom: whether it is on, and the door stations whose calls it takes, each added by its
 * name and its SIP name.
 */
public class ActivitySipPreferences extends Activity implements View.OnClickListener {

    public ArrayAdapter<String> adapter;
    public CheckBox enable;
    public EditText nameField;
    public EditText sipNameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);
        setContentView(R.layout.activity_settings_list);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.addIntercom));
        enable = (CheckBox) findViewById(R.id.enable);
        enable.setChecked(FeatureFlags.INSTANCE.getBoolean(getString(R.string.sipkey)));
        enable.setOnClickListener(this);
        nameField = (EditText) findViewById(R.id.name);
        sipNameField = (EditText) findViewById(R.id.url);
        sipNameField.setHint(R.string.sipName);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        findViewById(R.id.add).setOnClickListener(this);
        showDoorbells();
    }

    public void showDoorbells() {
        adapter.clear();
        Cursor cursor = DoorbellContract.createLoader(this).loadInBackground();
        while (cursor.moveToNext()) {
            DoorbellContract.DoorbellEntry doorbell = DoorbellContract.fromCursor(cursor);
            adapter.add(doorbell.name + " (" + doorbell.sipName + ")");
        }
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enable) {
            FeatureFlags.INSTANCE.put(getString(R.string.sipkey), enable.isChecked());
            return;
        }
        if (TextUtils.isEmpty(nameField.getText()) || TextUtils.isEmpty(sipNameField.getText())) {
            Toast.makeText(this, getString(R.string.fillName), Toast.LENGTH_SHORT).show();
            return;
        }
        DoorbellContract.DoorbellEntry doorbell = new DoorbellContract.DoorbellEntry();
        doorbell.name = nameField.getText().toString();
        doorbell.sipName = sipNameField.getText().toString();
        doorbell.type = DoorbellContract.DoorbellType.iHC;
        DoorbellContract.save(doorbell);
        nameField.setText("");
        sipNameField.setText("");
        showDoorbells();
    }
}
