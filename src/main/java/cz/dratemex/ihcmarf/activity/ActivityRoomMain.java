/*
 * Shows one room's devices through a FragDevices fragment built from the "roomId" extra, and keeps
 * a list of unreachable eLANs as "ip:port" strings. The SipManager runs only while the screen is
 * resumed: it starts in onResume and stops in onPause, with this activity set as its listener.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.model.Device3;
import app.smarthome.core.ui.BaseActivity;
import app.smarthome.core.util.SipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One room's devices on their own screen (the room given as "roomId"). It keeps the addresses of
 * the eLANs that do not answer, whose devices the list refuses to switch.
 */
public class ActivityRoomMain extends BaseActivity implements SipManager.Listener {

    public List<String> disconnectedElans = new ArrayList<>();
    public SipManager sipManager = new SipManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);
        setContentView(R.layout.activity_room_main);
        setLeftControlText(R.string.back);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, FragDevices.newInstance(getIntent().getStringExtra("roomId"))).commit();
        }
        sipManager.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setupDecorView(getWindow().getDecorView());
        sipManager.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        sipManager.stop();
    }

    @Override
    public void onDeviceSelected(Device3 device) {
        // A selected device's eLAN counts as reachable again, so its address is removed; for host
        // h and port 80 the entry is "h:80".
        disconnectedElans.remove(device.ip + ":" + device.port);
    }

    @Override
    public void onDeviceDeselected(Device3 device) {
        // The contains check keeps each address in the list at most once, however often a device
        // of that eLAN is deselected.
        if (!disconnectedElans.contains(device.ip + ":" + device.port)) {
            disconnectedElans.add(device.ip + ":" + device.port);
        }
    }

    /**
     * Disconnected names are ignored on this screen.
     */
    @Override
    public void onDisconnectedNames(List<String> disconnectedNames) {
    }
}
