/*
 * Polls every selected eLAN over HTTP from the main thread's handler: run() sends a GET to each
 * one's /api and then schedules itself again in 10 seconds. One ConnectionListener is kept per
 * "ip:port", so a reachability change is reported only once. start() begins polling and stop()
 * ends it; both remove pending runs and cancel in-flight checks tagged with this object. The
 * listener set before start() is the one given to newly created ConnectionListeners.
 */
package app.main.core.cloud;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import app.cloud.CommandSender;
import app.loader.ElanContract;
import app.main.core.connection.ConnectionListener;
import app.model.Device3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Demo mode's link to its demo house: while started, each demo eLAN is asked every few seconds
 * whether it answers (its /api), and the listener hears when one is reached or lost.
 */
public class PromoConnection implements Runnable {

    public interface Listener extends ConnectionListener.Callback {
        void onDevicesLoaded(List<String> ids);

        void onOpenDoor(String ip, String username, String password);
    }

    /**
     * Milliseconds between polling rounds, as passed to postDelayed.
     */
    public static final int CHECK_INTERVAL = 10000;

    public Listener listener;
    /**
     * Keyed by "ip:port"; each entry remembers the last reached or lost state, so a repeated
     * result does not call the listener again.
     */
    public final Map<String, ConnectionListener> connections = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // Stopping first leaves only one polling loop running, even when start is called twice.
        stop();
        // Clearing drops the earlier states, so after a restart each eLAN is reported again on its
        // first answer or error.
        connections.clear();
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
        // Every check is tagged with this instance, so only this poller's requests are cancelled.
        CommandSender.INSTANCE.queue().cancelAll(this);
    }

    @Override
    public void run() {
        for (Device3 elan : ElanContract.getSelectedElans()) {
            String address = elan.ip + ":" + elan.port;
            ConnectionListener connection = connections.get(address);
            if (connection == null) {
                connection = new ConnectionListener(elan, listener);
                connections.put(address, connection);
            }
            Request<?> check = new JsonObjectRequest(Request.Method.GET, "http://" + address + "/api", null, connection, connection);
            check.setTag(this);
            CommandSender.INSTANCE.queue().add(check);
        }
        // The next round is scheduled whatever the answers were; the loop ends only through stop.
        handler.postDelayed(this, CHECK_INTERVAL);
    }
}
