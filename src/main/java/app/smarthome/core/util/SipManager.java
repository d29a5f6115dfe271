/*
 * A daemon thread probes each selected eLAN's /api over HTTP, sleeps, and repeats while it is
 * still the current checker. Results reach the listener on the main thread. start attaches the
 * listener to the SIP core only when the listener implements LinphoneCoreListener. stop detaches
 * it and ends the thread, and a later start creates a new thread.
 */
package app.smarthome.core.util;

import android.os.Handler;
import android.os.Looper;

import app.loader.ElanContract;
import app.model.Device3;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * Runs beside the main screen: while started it asks each selected eLAN for its /api every few
 * seconds, tells the listener which eLANs became reachable or unreachable and the names of those
 * that are not, and hands the events of the running SIP core to a listener that takes them.
 */
public class SipManager {

    /**
     * Called only on the main looper, from the runnable that check posts.
     */
    public interface Listener {
        void onDeviceSelected(Device3 device);

        void onDeviceDeselected(Device3 device);

        void onDisconnectedNames(List<String> disconnectedNames);
    }

    /**
     * Milliseconds between the end of one round and the start of the next, so a round with slow
     * eLANs stretches the period beyond 10 s.
     */
    public static final int CHECK_INTERVAL = 10000;
    /**
     * Applies to both connect and read, so one silent eLAN can hold a round for about 6 s.
     */
    public static final int CONNECT_TIMEOUT = 3000;

    public Listener listener;
    public LinphoneCore core;
    /**
     * volatile so the loop sees stop's null. The identity test in the loop makes an old thread
     * that wakes after a restart exit instead of running beside the new one.
     */
    public volatile Thread checker;
    /**
     * Uses the main looper, so listener calls run on the UI thread whichever thread calls check.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // The core is fetched only while none is held; if none exists yet, a later start tries
        // again.
        if (listener instanceof LinphoneCoreListener && core == null) {
            core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (core != null) {
                core.addListener((LinphoneCoreListener) listener);
            }
        }
        // A second start while a checker runs keeps the existing thread.
        if (checker != null) {
            return;
        }
        checker = new Thread() {
            @Override
            public void run() {
                while (checker == this) {
                    check(ElanContract.getSelectedElans());
                    try {
                        Thread.sleep(CHECK_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Daemon, so the thread does not keep the VM alive.
        checker.setDaemon(true);
        checker.start();
    }

    public void stop() {
        if (core != null) {
            core.removeListener((LinphoneCoreListener) listener);
            core = null;
        }
        // Read into a local before clearing, so the thread that gets interrupted is the one being
        // stopped.
        Thread running = checker;
        checker = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /**
     * The probes block on the calling thread, so check must not run on the main thread; the
     * checker thread calls it.
     */
    public final void check(List<Device3> elans) {
        final List<Device3> reachable = new ArrayList<>();
        final List<Device3> unreachable = new ArrayList<>();
        for (Device3 elan : elans) {
            if (isReachable(elan)) {
                reachable.add(elan);
            } else {
                unreachable.add(elan);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so a listener cleared after the
                // probes receives nothing.
                if (listener == null) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (Device3 elan : reachable) {
                    // Only changes are reported: a reachable eLAN not marked available triggers
                    // onDeviceSelected, and an unreachable one marked available triggers
                    // onDeviceDeselected. The names list holds every unreachable eLAN and is sent
                    // each round, even when empty.
                    if (!elan.available) {
                        listener.onDeviceSelected(elan);
                    }
                }
                for (Device3 elan : unreachable) {
                    if (elan.available) {
                        listener.onDeviceDeselected(elan);
                    }
                    names.add(elan.name);
                }
                listener.onDisconnectedNames(names);
            }
        });
    }

    public static boolean isReachable(Device3 elan) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + elan.ip + ":" + elan.port + "/api").openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            // Any HTTP status counts as reachable, including 404 or 500. Only exceptions such as a
            // timeout or a refused connection, or a -1 code, mean unreachable.
            return connection.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                // Runs in finally, so the connection is released whether a code was read or an
                // exception occurred.
                connection.disconnect();
            }
        }
    }
}
