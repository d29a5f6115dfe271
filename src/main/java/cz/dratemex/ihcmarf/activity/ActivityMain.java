package cz.dratemex.ihcmarf.activity;

import cz.dratemex.ihc_marf_us.R;

import app.model.Device3;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen on a phone: the same hub as on a tablet, in a phone layout with the menu along
 * the bottom. It keeps the addresses of the eLANs that do not answer, whose devices the room
 * lists refuse to switch; a device's detail opens in its own screen.
 */
public class ActivityMain extends ActivityMainTablet {

  public List<String> disconnectedElans = new ArrayList<>();

  /**
   * The tablet hub asks for its tablet layouts; they are swapped for the phone layouts here, and
   * any other id passes through unchanged.
   */
  @Override public void setContentView(int layoutResID) {
    if (layoutResID == R.layout.activity_main_tablet) {
      layoutResID = R.layout.activity_main;
    } else if (layoutResID == R.layout.white_activity_main_tablet) {
      layoutResID = R.layout.white_activity_main;
    }
    super.setContentView(layoutResID);
  }

  @Override public void onDeviceSelected(Device3 device) {
    disconnectedElans.remove(device.ip + ":" + device.port);
    super.onDeviceSelected(device);
  }

  @Override public void onDeviceDeselected(Device3 device) {
    // The check keeps each address in the list only once.
    if (!disconnectedElans.contains(device.ip + ":" + device.port)) {
      disconnectedElans.add(device.ip + ":" + device.port);
    }
    super.onDeviceDeselected(device);
  }
}
