/*
 * Lists the lines of the app's history log, newest first, and shows the empty view when nothing
 * has been logged yet.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.smarthome.core.ui.BaseActivity;

import java.util.Collections;
import java.util.List;

/**
 * The history of the app's connection events (the lines that Application logs), newest first.
 */
public class ActivityHistory extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);
        setContentView(R.layout.activity_list);
        setLeftControlText(R.string.back);
        ((TextView) findViewById(R.id.pageTitle)).setText(R.string.history);
        // readHistory returns a new list, oldest first, and an empty one when the file does not
        // exist yet; reversing it in place puts the newest line at the top.
        List<String> lines = Application.readHistory();
        Collections.reverse(lines);
        ListView list = (ListView) findViewById(R.id.pageList);
        list.setEmptyView(findViewById(R.id.pageEmpty));
        // The adapter holds the lines as read here, so lines logged while the screen is open
        // appear only after it is opened again.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_page_list, lines));
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setupDecorView(getWindow().getDecorView());
    }
}
