/*
 * Builds a list of the given infrared device's action names, and sends the tapped action to the
 * device. The device arrives as a serialized Device2 in the "device" extra, and the same object
 * supplies both the titles shown and the actions sent.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.cloud.CommandSender;
import app.model.Device2;
import app.model.DeviceCommand;
import app.smarthome.core.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote control of an infrared device ("device"): a button for each of its actions, which a
 * tap sends to the eLAN.
 */
public class ActivityIRController extends BaseActivity implements AdapterView.OnItemClickListener {

    public Device2 device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);
        setContentView(R.layout.activity_list);
        setLeftControlText(R.string.back);
        // A missing or wrongly typed extra leaves device null (or fails the cast), and the next
        // line then throws.
        device = (Device2) getIntent().getSerializableExtra("device");
        ((TextView) findViewById(R.id.pageTitle)).setText(device.label);
        List<String> names = new ArrayList<>();
        // A device without actions gives an empty list, so the pageEmpty view is shown.
        if (device.actions != null) {
            for (DeviceCommand action : device.actions) {
                names.add(action.name);
            }
        }
        ListView list = (ListView) findViewById(R.id.pageList);
        list.setEmptyView(findViewById(R.id.pageEmpty));
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_page_list, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into actions, which is valid because names was
        // filled in the same order with exactly one entry per action.
        DeviceCommand action = device.actions[position];
        // Each tap sends just this one action; the parameter is null for an action of type noParam
        // and Boolean.TRUE for every other type.
        CommandSender.INSTANCE.send(device.deviceId, new DeviceCommand[]{action},
                action.paramType == DeviceCommand.ParamType.noParam ? null : Boolean.TRUE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setupDecorView(getWindow().getDecorView());
    }
}
