/*
 * Lists the stored schedules by label and lets the user open one in a DeviceScheduleFragment that
 * replaces the list, start a new one, or delete one after a confirmation. The list is rebuilt from
 * ScheduleContract on every resume and every time the editor closes, so `schedules` and the
 * adapter rows stay in the same order for the click handlers. A delete goes either to the cloud
 * service as an intent or as an HTTP DELETE sent straight to the schedule's owner host. A failed
 * HTTP delete becomes the same SCHEDULE_DELETE_FAIL broadcast that the receivers, registered only
 * between onResume and onPause, handle.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

import app.cloud.CommandSender;
import app.colorpicker.DeleteFailedReceiver;
import app.colorpicker.DeleteSuccessReceiver;
import app.colorpicker.DeviceScheduleFragment;
import app.colorpicker.ScheduleMissingReceiver;
import app.device.listener.DeviceScheduleHost;
import app.loader.ScheduleContract;
import app.model.Schedule;
import app.smarthome.core.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The device schedules: the list of the eLANs' and the cloud's schedules, a schedule opened in
 * DeviceScheduleFragment (a tap, or the add button for a new one), and a schedule deleted (a long
 * tap) on its eLAN or through the cloud, whose answer comes back as a broadcast.
 */
public class ActivityDeviceSettings extends BaseActivity implements DeviceScheduleHost, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Kept in the same order as the adapter rows, because the list positions given to the click
     * callbacks index into it; it is only replaced together with the adapter contents, in reload.
     */
    public List<Schedule> schedules = new ArrayList<Schedule>();
    public ArrayAdapter<String> adapter;
    public DeviceScheduleFragment fragment;
    /**
     * Set by a long tap and read later by the dialog's positive button and by the asynchronous
     * HTTP response, so it must still name the same schedule when the delete answer arrives.
     */
    public Schedule selectedSchedule;
    /**
     * Each receiver is given this activity; none is registered until onResume, so delete answers
     * broadcast while the screen is paused are not received.
     */
    public BroadcastReceiver deleteSuccessReceiver = new DeleteSuccessReceiver(this),
            deleteFailedReceiver = new DeleteFailedReceiver(this),
            scheduleMissingReceiver = new ScheduleMissingReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.initActivity(this);
        setContentView(R.layout.activity_device_settings);
        setLeftControlText(R.string.back);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.schedulesList);
        // The placeholder view is shown in place of the list whenever the adapter has no rows.
        list.setEmptyView(findViewById(R.id.schedulesEmpty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // The add button and the left control both reach onClick(View), which tells them apart by
        // view id.
        findViewById(R.id.addSchedule).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(deleteSuccessReceiver, new IntentFilter("SCHEDULE_DELETE_SUCCESS"));
        registerReceiver(deleteFailedReceiver, new IntentFilter("SCHEDULE_DELETE_FAIL"));
        registerReceiver(scheduleMissingReceiver, new IntentFilter("SCHEDULE_DELETE_NOT_EXISTS"));
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each unregistration has its own try, so one that throws is logged and does not leave the
        // remaining receivers registered.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{deleteSuccessReceiver, deleteFailedReceiver, scheduleMissingReceiver}) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(ActivityDeviceSettings.class.toString(), e.getMessage(), e);
            }
        }
    }

    public void reload() {
        // Replaces the whole list and then refills the adapter in the same order; for example,
        // three loaded schedules give rows 0 to 2 that match schedules.get(0) to schedules.get(2).
        schedules = ScheduleContract.loadAll();
        adapter.clear();
        for (Schedule schedule : schedules) {
            adapter.add(schedule.label);
        }
    }

    public void openSchedule(String scheduleId) {
        fragment = DeviceScheduleFragment.newInstance(scheduleId);
        // replace swaps out whatever fragment is in the content container; the list page is then
        // hidden and the container shown, so only the editor is visible.
        getSupportFragmentManager().beginTransaction().replace(R.id.deviceSettingsContent, fragment).commit();
        findViewById(R.id.schedulesPage).setVisibility(View.GONE);
        findViewById(R.id.deviceSettingsContent).setVisibility(View.VISIBLE);
    }

    public void closeSchedule() {
        // Without an open editor nothing is removed, but the list page is still restored and
        // reloaded.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment = null;
        }
        findViewById(R.id.deviceSettingsContent).setVisibility(View.GONE);
        findViewById(R.id.schedulesPage).setVisibility(View.VISIBLE);
        // Reloads so that a schedule saved in the editor shows up in the list.
        reload();
    }

    @Override
    public void onScheduleSaved() {
        closeSchedule();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addSchedule:
                openSchedule(null);
                break;
            case R.id.controlBoxLeft:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open editor and returns to the list; only when no editor is open
        // does it leave the activity.
        if (fragment != null)
            closeSchedule();
        else
            finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The editor is opened by the schedule's autoshId, the same id used for deletes.
        openSchedule(schedules.get(position).autoshId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedSchedule = schedules.get(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        dialogBuilder.setMessage(getString(R.string.scheduleDeleteConfirm, selectedSchedule.label));
        dialogBuilder.setNegativeButton(android.R.string.no, null);
        dialogBuilder.setPositiveButton(android.R.string.yes, this);
        dialogBuilder.create().show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Deletes the chosen schedule: a cloud one through CloudRPCProtocol, an eLAN's one on its eLAN.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cloud path sends the MAC address and the id parsed as a long, so a non-numeric
        // autoshId makes parseLong throw here; the answer arrives as a broadcast, not through
        // onResponse.
        if (selectedSchedule.isCloud) {
            startService(new Intent(this, CloudRPCProtocol.class)
                    .putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.deleteAutosh)
                    .putExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS", selectedSchedule.macAddress)
                    .putExtra("INTENT_CLOUD_METHOD_REQUEST_ID", Long.parseLong(selectedSchedule.autoshId)));
        } else {
            CommandSender.INSTANCE.sendRequest(Request.Method.DELETE, null,
                    "http://" + selectedSchedule.ownerName + "/api/automat/schedules/" + selectedSchedule.autoshId, this, this, null);
        }
    }

    /**
     * The eLAN removed the schedule, so its row goes too.
     */
    @Override
    public void onResponse(JSONObject response) {
        // The row is removed by server id before reload, so the deleted schedule drops out of the
        // list.
        ScheduleContract.deleteByServerId(selectedSchedule.autoshId);
        Toast.makeText(this, R.string.deleteScheduleSuccessful, Toast.LENGTH_SHORT).show();
        reload();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Turns a Volley error into the SCHEDULE_DELETE_FAIL broadcast, so deleteFailedReceiver
        // handles it while the activity is resumed.
        sendBroadcast(new Intent("SCHEDULE_DELETE_FAIL"));
    }
}
