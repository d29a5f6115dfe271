/*
 * Reads the Wi-Fi IPv4 address, turns it into dotted text and stores the resulting InetAddress in
 * Application.localAddress, logging success or failure.
 */
package app.prefs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class LocalIpResolver implements Runnable {
    @Override
    public void run() {
        WifiManager wifiMgr = (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipString = String.format(
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff)
        );
        try {
            // A dotted numeric literal is parsed without any DNS lookup.
            Application.localAddress = InetAddress.getByName(ipString);
            Log.e("getIp", "Success");
        } catch (UnknownHostException e) {
            Log.e("getIp", "Failed");
        }
    }
}
