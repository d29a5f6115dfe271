/*
 * Starts and stops SearchService and listens for the local broadcast "elan_searched_end". On each
 * such broadcast it copies SearchService.devices under that list's lock into strings and hands
 * them to onItemsLoaded. Of the listener's three methods, only onItemsLoaded is called here.
 */
package app.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.SearchService;

import app.model.Device3;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for eLANs on the local network while its screen is shown: startSearch() starts the search,
 * stopSearch() ends it. When a search ends, the listener gets the found eLANs as "name (ip:port)".
 */
public class UpdateChecker extends BroadcastReceiver {

    public interface UpdateListener {
        void onItemSelected(Device3 item);

        void onItemsLoaded(List<String> files);

        void onItemDeselected(Device3 item);
    }

    public UpdateListener listener;
    /**
     * Guards registration, so repeated startSearch calls register the receiver only once and
     * stopSearch unregisters only what was registered.
     */
    public boolean running = false;

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void startSearch() {
        if (!running) {
            LocalBroadcastManager.getInstance(Application.getContext()).registerReceiver(this, new IntentFilter("elan_searched_end"));
            running = true;
        }
        // The receiver is registered before the service starts, so an end broadcast from this
        // search can't arrive unheard; the service is started on every call, running or not.
        Application.getContext().startService(new Intent(Application.getContext(), SearchService.class));
    }

    public void stopSearch() {
        if (running) {
            LocalBroadcastManager.getInstance(Application.getContext()).unregisterReceiver(this);
            running = false;
        }
        // stopService is sent even when no search was running.
        Application.getContext().stopService(new Intent(Application.getContext(), SearchService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<String> found = new ArrayList<>();
        // Locks the shared list only while copying, so the listener runs outside the lock on a
        // snapshot.
        synchronized (SearchService.devices) {
            for (Device3 device : SearchService.devices) {
                found.add(device.name + " (" + device.ip + ":" + device.port + ")");
            }
        }
        if (listener != null) {
            listener.onItemsLoaded(found);
        }
    }
}
