/*
 * Base for settings screens that list stored items and add new ones from a name field and a second
 * field. A subclass calls showList once in onCreate to build the views, then showItems to fill the
 * list from items(). A tap on the add button checks both fields, passes them to add(), clears them
 * and reloads the list.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen (activity_settings_list) that lists the stored items and adds one by its name
 * and its address; both must be filled in.
 */
public abstract class ActivitySettingsList extends Activity implements View.OnClickListener {

    public ArrayAdapter<String> adapter;
    public EditText nameField;
    public EditText urlField;

    /**
     * The stored items, one line each.
     */
    public abstract List<String> items();

    public abstract void add(String name, String url);

    /**
     * Must run before showItems or onClick, since both use the adapter and the fields that are set
     * here; a subclass that skipped it would hit null.
     */
    public final void showList(int title) {
        Application.setupActivity(this);
        setContentView(R.layout.activity_settings_list);
        ((TextView) findViewById(R.id.title)).setText(getString(title));
        nameField = (EditText) findViewById(R.id.name);
        urlField = (EditText) findViewById(R.id.url);
        // The adapter starts empty and gets its rows only from showItems.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        findViewById(R.id.add).setOnClickListener(this);
    }

    public void showItems() {
        List<String> items = items();
        // Clearing and then adding all rows replaces the whole list, so it always mirrors what
        // items() returns now rather than growing with duplicates.
        adapter.clear();
        adapter.addAll(items);
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty is true only for null or zero-length text, so a field holding just a
        // space passes the check.
        if (TextUtils.isEmpty(nameField.getText()) || TextUtils.isEmpty(urlField.getText())) {
            Toast.makeText(this, getString(R.string.fillName), Toast.LENGTH_SHORT).show();
            return;
        }
        add(nameField.getText().toString(), urlField.getText().toString());
        // The fields are cleared only after add() returns; if it throws, the typed text stays in
        // place.
        nameField.setText("");
        urlField.setText("");
        showItems();
    }
}
