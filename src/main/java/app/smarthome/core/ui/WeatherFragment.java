/*
 * Lists the cached weather JSON stored under WEATHER_API as key: value lines. On resume it
 * registers for the weather-finished broadcast and starts the request service for weather. Each
 * broadcast redraws the list from the cache, and the receiver is unregistered on pause.
 */
package app.smarthome.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.network.RequestService;

import app.prefs.FeatureFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen's weather page: the readings of the eLAN's weather station, loaded again each
 * time the page is shown.
 */
public class WeatherFragment extends android.support.v4.app.Fragment {

    /**
     * Set in onCreateView before showWeather first runs; showWeather needs it non-null.
     */
    public ArrayAdapter<String> adapter;
    /**
     * Kept in a field so onPause unregisters the same instance that onResume registered.
     */
    public BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showWeather();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_list, container, false);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_page_list, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.pageList);
        list.setEmptyView(view.findViewById(R.id.pageEmpty));
        list.setAdapter(adapter);
        // Draws the cached reading at once, before any refresh arrives.
        showWeather();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action is the package name with the suffix appended directly, without a dot, so the
        // sender must build exactly the same string. Registering before starting the service means
        // a quick reply is not missed.
        getActivity().registerReceiver(weatherReceiver, new IntentFilter(getActivity().getPackageName() + "LOADING_WEATHER_FINISHED"));
        getActivity().startService(new Intent(getActivity(), RequestService.class).putExtra("requestType", RequestService.RequestType.weather));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with onResume, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(weatherReceiver);
    }

    public final void showWeather() {
        List<String> lines = new ArrayList<>();
        // A missing or empty cache leaves lines empty, so the list is cleared.
        String weather = FeatureFlags.INSTANCE.getString("WEATHER_API");
        if (!TextUtils.isEmpty(weather)) {
            try {
                JSONObject json = new JSONObject(weather);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Only top-level keys are listed, and nested values print as JSON text;
                    // {"temp":21.5} gives "temp: 21.5".
                    lines.add(key + ": " + json.get(key));
                }
            } catch (JSONException e) {
                // Invalid JSON fails in the constructor before any line is added, so the list ends
                // up empty.
                e.printStackTrace();
            }
        }
        // Clearing before adding makes each broadcast replace the earlier lines instead of
        // appending to them.
        adapter.clear();
        adapter.addAll(lines);
    }
}
