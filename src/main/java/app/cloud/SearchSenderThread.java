/*
 * Computes the wifi subnet's broadcast address from the DHCP info and sends the search datagram to
 * it three times, a second apart, through SearchService's socket for searchThread's service, so
 * the answers reach the socket that is being read. Any failure stops the remaining sends and is
 * only printed.
 */
package app.cloud;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import cz.dratemex.ihcmarf.network.SearchService;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends the eLAN search request to the broadcast address of the wifi network, from the socket
 * on which SearchThread waits for the answers.
 */
public class SearchSenderThread extends Thread {
    public static final int ELAN_SEARCH_PORT = 61698;
    public static final byte[] SEARCH_REQUEST = "ELAN SEARCH".getBytes(StandardCharsets.UTF_8);

    public final SearchThread searchThread;
    public final WifiManager wifiManager;

    public SearchSenderThread(SearchThread searchThread, WifiManager wifiManager) {
        this.searchThread = searchThread;
        this.wifiManager = wifiManager;
    }

    public final InetAddress getBroadcastAddress() throws Exception {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    @Override
    public void run() {
        try {
            InetAddress address = getBroadcastAddress();
            for (int i = 0; i < 3; i++) {
                // UDP may drop a packet, so the request is repeated three times over about three
                // seconds.
                SearchService.getSocket(searchThread.service).send(new DatagramPacket(SEARCH_REQUEST, SEARCH_REQUEST.length, address, ELAN_SEARCH_PORT));
                Log.d(SearchSenderThread.class.toString(), "Search sent to " + address.getHostAddress());
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
