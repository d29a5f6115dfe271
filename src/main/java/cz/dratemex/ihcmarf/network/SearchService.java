/*
 * Runs one search at a time and gathers the eLANs that answer it. A start records the phone's
 * Wi-Fi IPv4 address, empties the shared static found list and starts a SearchThread bound to this
 * service. The thread reaches the service's socket, Wi-Fi lock and multicast lock through the
 * static accessors, checks answers with isValidResponse and files each one with addDevice.
 * onDestroy closes the socket and releases whichever locks are still held.
 */
package cz.dratemex.ihcmarf.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import app.cloud.SearchSenderThread;
import app.cloud.SearchThread;
import app.model.Device3;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Searches the local network for eLANs: a UDP broadcast (SearchSenderThread) and the answers
 * (SearchThread), each kept as a Device3 in the found list. The search ends after 30 s without an
 * answer, or when the service stops.
 */
public class SearchService extends Service {

    /**
     * Static, so the found list outlives this service and other code can read it; addDevice
     * changes it under its own monitor.
     */
    public static List<Device3> devices = new ArrayList<>();

    public SearchThread searchThread;
    public DatagramSocket socket;
    public WifiManager.WifiLock wifiLock;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Dotted IPv4 text made from the integer address that WifiManager reports.
     */
    public String localAddress;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that comes while a search thread is still alive keeps that search and its found
        // list as they are.
        if (searchThread == null || !searchThread.isAlive()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            localAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            devices.clear();
            searchThread = new SearchThread(this);
            searchThread.start();
        }
        // START_NOT_STICKY: a search killed by the system is not restarted on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            // Closing the socket makes a receive blocked on it throw a SocketException.
            socket.close();
        }
        // isHeld is checked so a lock that was never taken, or is already released, is not
        // released again.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final byte[] extractPayload(byte[] data, int length) {
        // Copies only the bytes received: a 1024-byte buffer holding a 87-byte answer gives a
        // 87-byte array, so the JSON text carries no trailing zero bytes.
        return Arrays.copyOf(data, length);
    }

    /*
        An eLAN answers the search with a JSON object that names its mac address
     */
    public static boolean isValidResponse(SearchService service, byte[] data) {
        try {
            // Bytes that are not UTF-8 JSON, or that parse to something other than an object,
            // throw here and count as not valid.
            return new JSONObject(new String(data, StandardCharsets.UTF_8)).has("mac");
        } catch (Exception e) {
            return false;
        }
    }

    public static void addDevice(SearchService service, Device3 device) {
        synchronized (devices) {
            for (Device3 known : devices) {
                // A device is known by ip and port together; an entry with a null ip never
                // matches, so such entries are never seen as duplicates.
                if (known.ip != null && known.ip.equals(device.ip) && known.port == device.port) {
                    return;
                }
            }
            devices.add(device);
        }
        // Logged outside the lock, and only for a device that was added.
        Log.d(SearchService.class.toString(), "Found eLAN " + device.ip + ":" + device.port);
    }

    public static String getLocalAddress(SearchService service) {
        return service.localAddress;
    }

    public static DatagramSocket getSocket(SearchService service) {
        return service.socket;
    }

    public static void setSocket(SearchService service, DatagramSocket socket) {
        service.socket = socket;
    }

    public static WifiManager.WifiLock getWifiLock(SearchService service) {
        return service.wifiLock;
    }

    public static void setWifiLock(SearchService service, WifiManager.WifiLock lock) {
        service.wifiLock = lock;
    }

    public static WifiManager.MulticastLock acquireMulticastLock(SearchService service, WifiManager wifiManager) {
        // The lock tag is the package name plus ".search_multicast"; the lock is kept in the field
        // so onDestroy can release it.
        service.multicastLock = wifiManager.createMulticastLock(service.getPackageName() + ".search_multicast");
        // A held MulticastLock lets the app receive Wi-Fi multicast packets that the device would
        // otherwise filter out.
        service.multicastLock.acquire();
        return service.multicastLock;
    }
}
