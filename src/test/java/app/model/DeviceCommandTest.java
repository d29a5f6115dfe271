/*
 * Checks what a tap sends, against the test box that TestSupport.House provides. Each test sets or
 * reads the box's state for a SampleHouse device, loads the stored Device2 with those states,
 * sends its command and waits until the box reports the expected change. tap first waits for the
 * deviceInAction flag to clear, so one tap never starts before the last one is answered.
 */
package app.model;

import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import app.loader.DeviceTable;
import app.prefs.FeatureFlags;

import cz.dratemex.ihcmarf.TestSupport;

import elan.SampleHouse;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device's state as the eLAN reports it, turned back into the command that a tap sends. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {

  @Rule
  public final TestSupport.House house = new TestSupport.House();

  @Test
  public void dimmerTapGoesOffAndBackToItsLastLevel() throws Exception {
    // Starting at 60 gives the first tap a level to remember.
    house.box.setState(SampleHouse.DIMMER, "brightness", 60);

    tap(SampleHouse.DIMMER);
    idleUntil(() -> house.box.state(SampleHouse.DIMMER).getInt("brightness") == 0);
    // After going off, the stored device still holds 60 as its last brightness, which the second
    // tap sends back.
    assertEquals(60, DeviceTable.getByServerId(SampleHouse.DIMMER).findLastState(Channel2.ChannelType.brightness).intValue);

    tap(SampleHouse.DIMMER);
    idleUntil(() -> house.box.state(SampleHouse.DIMMER).getInt("brightness") == 60);
  }

  @Test
  public void switchTapSendsTheInverseOfItsState() throws Exception {
    // The two taps each send the inverse of the reported on value, so it flips and then flips
    // back.
    tap(SampleHouse.SWITCH);
    idleUntil(() -> house.box.state(SampleHouse.SWITCH).getBoolean("on"));

    tap(SampleHouse.SWITCH);
    idleUntil(() -> !house.box.state(SampleHouse.SWITCH).getBoolean("on"));
  }

  @Test
  public void lockedDeviceSendsNothing() throws Exception {
    house.box.setState(SampleHouse.SWITCH, "locked", true);
    Device2 light = withBoxState(SampleHouse.SWITCH);

    // With locked set, nothing is sent, so the deviceInActionLastTime flag keeps its 0.
    Device2.sendCommand(light);

    assertEquals(0L, FeatureFlags.INSTANCE.getLong("deviceInActionLastTime"));
  }

  /** The stored device with the states that the eLAN reports now, tapped once the last command has been answered. */
  private void tap(String id) throws Exception {
    idleUntil(() -> !FeatureFlags.INSTANCE.getBoolean("deviceInAction"));
    Device2.sendCommand(withBoxState(id));
  }

  private Device2 withBoxState(String id) throws Exception {
    Device2 device = DeviceTable.getByServerId(id);
    JSONObject state = house.box.state(id);
    // Swaps the stored states for the box's current ones, so the command is worked out from the
    // live state.
    device.currentStates = Device2.parseStates(state);
    return device;
  }
}
