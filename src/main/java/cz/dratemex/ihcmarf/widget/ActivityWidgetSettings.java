/*
 * Lets the user choose the widget's items. onCreate fills four lists: stored Device2 rows, cloud
 * room devices, scenes from SceneTable chosen by the CLOUD_CONNECTED flag, and cloud scenes read
 * by cursor. Two ItemAdapters then show them as two check lists of two lists each. Each item keeps
 * its checked state in a boolean field of its own, which the row shows, and row taps go to
 * WidgetToggleClickListener. Nothing is stored until onClick writes every item's flag to its
 * table, broadcasts ACTION_UPDATE and returns the widget id with RESULT_OK.
 */
package cz.dratemex.ihcmarf.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cz.dratemex.ihc_marf_us.R;

import app.loader.CloudRoomDeviceContract;
import app.loader.CloudSceneContract;
import app.loader.DeviceTable;
import app.loader.SceneTable;
import app.model.Device;
import app.model.Device2;
import app.model.Scene;
import app.model.StatusRecord;
import app.prefs.FeatureFlags;
import app.widget.WidgetToggleClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The widget's configure activity: two check lists, the devices (eLAN devices, then cloud devices)
 * and the scenes (eLAN scenes, then cloud scenes). Save stores the checked ones as the widget's
 * items and redraws the widgets.
 */
public class ActivityWidgetSettings extends Activity implements View.OnClickListener {

    /**
     * Stored devices; each one's inProgress is the checked state that the row shows and that Save
     * writes under its uid.
     */
    public List<Device2> devices = new ArrayList<>();
    /**
     * Cloud room devices; updated is the checked state, written under deviceId.
     */
    public List<Device> climateDevices = new ArrayList<>();
    /**
     * Scenes; selected is the checked state, written under updatedAt.
     */
    public List<Scene> scenes = new ArrayList<>();
    /**
     * Cloud scenes; changed is the checked state, written under timestamp.
     */
    public List<StatusRecord> holidayScenes = new ArrayList<>();
    /**
     * Stays INVALID_APPWIDGET_ID when the starting intent has no extras, and is returned with
     * RESULT_OK all the same.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without saving does not add the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_settings);

        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // All four lists are filled before the adapters are made, so the first getCount already
        // sees their sizes.
        devices.addAll(Arrays.asList(DeviceTable.getAll(getContentResolver())));
        climateDevices.addAll(CloudRoomDeviceContract.getAll());
        // Which scenes are listed is fixed by the CLOUD_CONNECTED flag as it stands when the
        // activity is created.
        scenes.addAll(SceneTable.listByCloud(FeatureFlags.INSTANCE.getFlag("CLOUD_CONNECTED")));
        Cursor cursor = getContentResolver().query(CloudSceneContract.contentUri, null, null, null, null);
        // Each cursor row becomes one StatusRecord; the cursor is closed once all rows are read.
        while (cursor.moveToNext()) {
            holidayScenes.add(CloudSceneContract.fromCursor(cursor));
        }
        cursor.close();

        ((ListView) findViewById(R.id.widgetDevices)).setAdapter(new ItemAdapter(this, 0));
        ((ListView) findViewById(R.id.widgetScenes)).setAdapter(new ItemAdapter(this, 1));
        // Only Save commits: checks made in the lists stay in memory until onClick.
        findViewById(R.id.widgetSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every item's flag is written, checked or not, so an unchecked item is taken off the
        // widget too.
        for (Device2 device : devices) {
            DeviceTable.setWidgetFlag(device.inProgress, device.uid);
        }
        for (Device device : climateDevices) {
            CloudRoomDeviceContract.setWidgetFlag(device.updated, device.deviceId);
        }
        for (Scene scene : scenes) {
            SceneTable.updateWidgetFlag(scene.selected, scene.updatedAt);
        }
        for (StatusRecord scene : holidayScenes) {
            CloudSceneContract.setWidgetFlag(scene.changed, scene.timestamp);
        }

        // Sent before finish, so ActivityWidget redraws every widget after the flags are written.
        sendBroadcast(new Intent(this, ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE));
        // The host keeps a new widget only if the result carries its id; otherwise the
        // RESULT_CANCELED set in onCreate stands.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }

    /**
     * One static accessor per list, each returning the activity's live list.
     */
    public static List<Device2> getDevices(ActivityWidgetSettings activity) {
        return activity.devices;
    }

    public static List<Device> getClimateDevices(ActivityWidgetSettings activity) {
        return activity.climateDevices;
    }

    public static List<Scene> getScenes(ActivityWidgetSettings activity) {
        return activity.scenes;
    }

    public static List<StatusRecord> getHolidayScenes(ActivityWidgetSettings activity) {
        return activity.holidayScenes;
    }

    /**
     * One check list: kind 1 shows the scenes, any other kind the devices.
     */
    public static class ItemAdapter extends BaseAdapter {

        /**
         * The owning activity; each call reads its lists as they are at that moment.
         */
        public final ActivityWidgetSettings this$0;
        /**
         * 1 shows the scenes; onCreate passes 0 for the devices list and 1 for the scenes list.
         */
        public final int kind;

        public ItemAdapter(ActivityWidgetSettings activity, int kind) {
            this.this$0 = activity;
            this.kind = kind;
        }

        @Override
        public int getCount() {
            if (kind != 1) {
                // Two lists shown one after the other: 3 devices and 2 climate devices give 5
                // rows.
                return this$0.devices.size() + this$0.climateDevices.size();
            } else {
                return this$0.scenes.size() + this$0.holidayScenes.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (kind != 1) {
                if (position < this$0.devices.size()) {
                    return this$0.devices.get(position);
                }
                // Positions past the first list index the second: with 3 devices, position 4 is
                // climateDevices[1].
                return this$0.climateDevices.get(position - this$0.devices.size());
            } else {
                if (position < this$0.scenes.size()) {
                    return this$0.scenes.get(position);
                }
                return this$0.holidayScenes.get(position - this$0.scenes.size());
            }
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids move when the lists change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) convertView;
            // A recycled row is reused; a new one uses the platform's multiple-choice row layout.
            if (view == null) {
                view = (CheckedTextView) LayoutInflater.from(this$0).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }

            Object item = getItem(position);
            if (item instanceof Device2) {
                view.setText(((Device2) item).label);
                view.setChecked(((Device2) item).inProgress);
            } else if (item instanceof Device) {
                view.setText(((Device) item).name);
                view.setChecked(((Device) item).updated);
            } else if (item instanceof Scene) {
                view.setText(((Scene) item).label);
                view.setChecked(((Scene) item).selected);
            } else {
                view.setText(((StatusRecord) item).text);
                view.setChecked(((StatusRecord) item).changed);
            }

            // A new listener on each bind, given this adapter, the row, the kind and the position,
            // so a recycled row acts on the item it now shows.
            view.setOnClickListener(new WidgetToggleClickListener(this, view, kind, position));
            return view;
        }
    }

}
