/*
 * Runs one UDP discovery session. It broadcasts a start intent, takes a Wi-Fi lock and a multicast
 * lock, binds a broadcast socket on port 61697 and starts SearchSenderThread to send queries. It
 * then receives replies and adds each valid one as a Device3 until the socket times out or fails.
 * It always broadcasts an end intent.
 */
package app.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cz.dratemex.ihcmarf.network.SearchService;

import app.model.Device3;
import app.prefs.Formats;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class SearchThread extends Thread {
    public final SearchService service;

    public SearchThread(SearchService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // Listeners get elan_searched_start before any socket work and elan_searched_end on
            // every exit, so the two always come in pairs.
            LocalBroadcastManager.getInstance(this.service).sendBroadcast(new Intent("elan_searched_start"));


            WifiManager wifiManager = (WifiManager) this.service.getSystemService(Context.WIFI_SERVICE);
            SearchService.setWifiLock(this.service, wifiManager.createWifiLock(this.service.getPackageName() + ".search_lock"));
            SearchService.getWifiLock(this.service).acquire();
            // The lock and the socket are stored on the service rather than in this thread. If the
            // port cannot be bound, the code jumps straight to the end broadcast.
            SearchService.setSocket(this.service, new DatagramSocket(61697));
            // Each receive blocks for at most 30 s; the resulting SocketTimeoutException is the
            // normal way out of the endless loop.
            SearchService.getSocket(this.service).setSoTimeout(30000);
            SearchService.getSocket(this.service).setBroadcast(true);

            // A null multicast lock is turned into an IOException so it takes the same exit path
            // as other failures.
            if (SearchService.acquireMulticastLock(this.service, wifiManager) == null) {
                throw new IOException();
            }
            new SearchSenderThread(this, wifiManager).start();
            // One 1024-byte buffer is reused; a longer datagram is cut to 1024 bytes, and
            // getLength gives the bytes actually received.
            byte[] buf = new byte[1024];
            while(true) {

                // A new packet is made on each pass because receive shrinks the packet's length to
                // the last datagram received.
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                SearchService.getSocket(this.service).receive(p);

                byte[] data = this.service.extractPayload(p.getData(), p.getLength());

                Log.d("SearchElan received", Formats.format(data));
                // Invalid replies are logged and skipped.
                if (SearchService.isValidResponse(this.service, data)) {
                    SearchService.addDevice(this.service, new Device3(data, SearchService.getLocalAddress(this.service)));
                }
                Log.e(getClass().toString(),"Received response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(SearchThread.class.toString(), "closed");
        Intent intent = new Intent("elan_searched_end");
        LocalBroadcastManager.getInstance(this.service).sendBroadcast(intent);
    }
}
