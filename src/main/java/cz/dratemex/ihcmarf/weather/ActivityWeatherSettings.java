/*
 * Edits two weather sources in an expandable list and sends the chosen one to an eLAN. onCreate
 * reads the saved values from FeatureFlags into weatherSettings and ipSettings, and the adapter
 * builds one editor per group from them. The save and picker buttons in those editors go to
 * listener classes given the adapter, and the expand and collapse listeners get the activity.
 * chooseSource reads expandedGroup to pick which saved source to send. It works only from the
 * saved FeatureFlags values, so text typed but not saved is not sent.
 */
package cz.dratemex.ihcmarf.weather;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;

import app.cloud.CommandSender;
import app.prefs.FeatureFlags;
import app.smarthome.core.ui.BaseActivity;
import app.weather.AdminRequiredErrorListener;
import app.weather.ElanPickerClickListener;
import app.weather.ElanPickerDialogClickListener;
import app.weather.IpAddressSaveClickListener;
import app.weather.LatLonErrorListener;
import app.weather.LatLonSaveClickListener;
import app.weather.WeatherGroupCollapseListener;
import app.weather.WeatherGroupExpandListener;
import app.weather.WeatherResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather sources, one group each: OpenWeatherMap, which an eLAN reads for a latitude and
 * longitude, and a GIOM 3000 station, which an eLAN reads at its IP address. Each group saves its
 * eLAN ("ip:port") and values; "choose" hands the open group's source to its eLAN.
 */
public class ActivityWeatherSettings extends BaseActivity {

    /**
     * Group positions in the list; the adapter and chooseSource both rely on these values.
     */
    public static final int groupOpenWeatherMap = 0;
    public static final int groupGiom = 1;

    public ExpandableListView expandableList;
    /**
     * Stays -1 until set. chooseSource treats every value other than groupOpenWeatherMap, -1
     * included, as the GIOM group.
     */
    public int expandedGroup = -1;
    public WeatherSettings weatherSettings = new WeatherSettings();
    public IpSettings ipSettings = new IpSettings();

    /**
     * Latitude, longitude and eLAN kept as text; they are parsed to numbers only when sent.
     */
    public static class WeatherSettings {
        public String latitude;
        public String longitude;
        public String elanId;
    }

    /**
     * port stays 0 when the saved address has no colon, and the editor then shows an empty port
     * field.
     */
    public static class IpSettings {
        public String ipAddress;
        public int port;
        public String elanId;
    }

    /**
     * Static accessors to the activity's state for classes that hold only the activity.
     */
    public static WeatherSettings getWeatherSettings(ActivityWeatherSettings activity) {
        return activity.weatherSettings;
    }

    public static IpSettings getIpSettings(ActivityWeatherSettings activity) {
        return activity.ipSettings;
    }

    public static int getExpandedGroup(ActivityWeatherSettings activity) {
        return activity.expandedGroup;
    }

    public static void setExpandedGroup(ActivityWeatherSettings activity, int group) {
        activity.expandedGroup = group;
    }

    public static ExpandableListView getExpandableList(ActivityWeatherSettings activity) {
        return activity.expandableList;
    }

    public android.support.v4.app.FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setCurrentActivity(this);
        // Layout chosen by theme; both layouts must contain weatherList and choose for the lookups
        // below.
        setContentView(isWhiteTheme() ? R.layout.white_activity_weather_settings : R.layout.activity_weather_settings);
        setLeftControlText(R.string.back);

        weatherSettings.latitude = FeatureFlags.INSTANCE.getString("lat");
        weatherSettings.longitude = FeatureFlags.INSTANCE.getString("lon");
        weatherSettings.elanId = FeatureFlags.INSTANCE.getString("openWeatherMapElan");
        String address = FeatureFlags.INSTANCE.getString("ipaddress");
        // The saved address is split at its last colon, so "elan:8080" gives the address "elan"
        // and port 8080. Without a colon both fields keep their defaults.
        if (address.contains(":")) {
            ipSettings.ipAddress = address.substring(0, address.lastIndexOf(":"));
            ipSettings.port = Integer.parseInt(address.substring(address.lastIndexOf(":") + 1));
        }
        ipSettings.elanId = FeatureFlags.INSTANCE.getString("giomElan");

        expandableList = (ExpandableListView) findViewById(R.id.weatherList);
        expandableList.setAdapter(new WeatherSettingsPanel(this));
        expandableList.setOnGroupExpandListener(new WeatherGroupExpandListener(this));
        expandableList.setOnGroupCollapseListener(new WeatherGroupCollapseListener(this));
        // The activity itself handles the choose button, through onClick.
        findViewById(R.id.choose).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.prepareDecorView(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                onBackPressed();
                break;
            case R.id.choose:
                chooseSource();
                break;
        }
    }

    /**
     * Hands the open group's saved source to the eLAN that the group saved
     */
    public void chooseSource() {
        boolean openWeatherMap = expandedGroup == groupOpenWeatherMap;
        // The saved keys of the chosen group are read, not the edit fields.
        String elan = FeatureFlags.INSTANCE.getString(openWeatherMap ? "openWeatherMapElan" : "giomElan");
        // Needs a saved eLAN and, per group, a saved latitude or address; otherwise an error toast
        // is shown and nothing is sent.
        if (TextUtils.isEmpty(elan) || TextUtils.isEmpty(FeatureFlags.INSTANCE.getString(openWeatherMap ? "lat" : "ipaddress"))) {
            Toast.makeText(this, R.string.error_during_save, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body;
        try {
            // OpenWeatherMap sends latitude and longitude as numbers, and GIOM sends the saved
            // "ip:port" string as address, each with its source name.
            body = openWeatherMap
                    ? new JSONObject().put("source", "api.openweathermap.org")
                            .put("lat", Double.parseDouble(FeatureFlags.INSTANCE.getString("lat")))
                            .put("lon", Double.parseDouble(FeatureFlags.INSTANCE.getString("lon")))
                    : new JSONObject().put("source", "giom 3000").put("address", FeatureFlags.INSTANCE.getString("ipaddress"));
        } catch (JSONException e) {
            // On a JSON error nothing is sent and no message is shown.
            return;
        }
        // PUT to the eLAN's weather API; which error listener is used depends on the source.
        CommandSender.INSTANCE.sendRequest(Request.Method.PUT, body, "http://" + elan + "/api/weather",
                new WeatherResponseListener(this),
                openWeatherMap ? new LatLonErrorListener(this) : new AdminRequiredErrorListener(this), null);
    }

    /**
     * The eLAN took the new source: the weather is loaded again
     */
    public void refreshWeather() {
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        startService(new Intent(this, RequestService.class).putExtra("requestType", RequestService.RequestType.weather));
    }

    /**
     * The two groups' views: the eLAN, two values and their save button
     */
    public static class WeatherSettingsPanel extends BaseExpandableListAdapter {

        /**
         * The activity whose settings holders and strings the views use.
         */
        public final ActivityWeatherSettings outer;

        public WeatherSettingsPanel(ActivityWeatherSettings outer) {
            this.outer = outer;
        }

        @Override
        public int getGroupCount() {
            // Fixed at the two sources, matching groupOpenWeatherMap and groupGiom.
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has a single editor row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return outer.getString(groupPosition == groupOpenWeatherMap ? R.string.weatherOpenWeatherMap : R.string.weatherGiom);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child object is the group's settings holder.
            return groupPosition == groupOpenWeatherMap ? outer.weatherSettings : outer.ipSettings;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions and the groups never change, so they are stable.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled platform row and only updates its title.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(outer).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
            return view;
        }

        @Override
        public int getChildTypeCount() {
            // Two child types, one per group, so the list only passes a group's own view back as
            // convertView.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return groupPosition;
        }

        /*
            Each group keeps its one view, so that what is typed stays while the list lays out again
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView != null) {
                // Returned as it is, so the fields keep what was typed and are not refreshed from
                // the holders.
                return convertView;
            }
            View view = LayoutInflater.from(outer).inflate(R.layout.item_weather_settings, parent, false);
            TextView elan = (TextView) view.findViewById(R.id.weatherElan);
            EditText first = (EditText) view.findViewById(R.id.firstValue);
            EditText second = (EditText) view.findViewById(R.id.secondValue);
            // Both editors share one layout; only the hints, values and listeners differ per
            // group.
            if (groupPosition == groupOpenWeatherMap) {
                elan.setText(outer.weatherSettings.elanId);
                first.setHint(R.string.latitude);
                first.setText(outer.weatherSettings.latitude);
                second.setHint(R.string.longitude);
                second.setText(outer.weatherSettings.longitude);
                elan.setOnClickListener(new ElanPickerClickListener(this, elan));
                view.findViewById(R.id.save).setOnClickListener(new LatLonSaveClickListener(this, first, second));
            } else {
                elan.setText(outer.ipSettings.elanId);
                first.setHint(R.string.ipAddress);
                first.setText(outer.ipSettings.ipAddress);
                second.setHint(R.string.port);
                // A port of 0 means none is saved, so the field is left empty and its hint shows.
                second.setText(outer.ipSettings.port > 0 ? String.valueOf(outer.ipSettings.port) : "");
                elan.setOnClickListener(new ElanPickerDialogClickListener(this, elan));
                view.findViewById(R.id.save).setOnClickListener(new IpAddressSaveClickListener(this, first, second));
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
