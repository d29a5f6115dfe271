package app.model;

import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.storeElan;
import static org.junit.Assert.assertEquals;

import app.loader.DeviceTable;
import app.prefs.FeatureFlags;

import elan.ElanBox;
import elan.SampleHouse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device's state as the eLAN reports it, turned back into the command that a tap sends. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {

  private ElanBox box;

  @Before
  public void setUp() throws Exception {
    box = ElanBox.start(SampleHouse.json());
    storeElan(box.port(), SampleHouse.USER, SampleHouse.PASSWORD);
    install();
  }

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void dimmerTapGoesOffAndBackToItsLastLevel() throws Exception {
    box.setState(SampleHouse.DIMMER, "brightness", 60);

    tap(SampleHouse.DIMMER);
    idleUntil(() -> box.state(SampleHouse.DIMMER).getInt("brightness") == 0);
    assertEquals(60, DeviceTable.getByServerId(SampleHouse.DIMMER).findLastState(Channel2.ChannelType.brightness).intValue);

    tap(SampleHouse.DIMMER);
    idleUntil(() -> box.state(SampleHouse.DIMMER).getInt("brightness") == 60);
  }

  @Test
  public void switchTapSendsTheInverseOfItsState() throws Exception {
    tap(SampleHouse.SWITCH);
    idleUntil(() -> box.state(SampleHouse.SWITCH).getBoolean("on"));

    tap(SampleHouse.SWITCH);
    idleUntil(() -> !box.state(SampleHouse.SWITCH).getBoolean("on"));
  }

  @Test
  public void lockedDeviceSendsNothing() throws Exception {
    box.setState(SampleHouse.SWITCH, "locked", true);
    Device2 light = withBoxState(SampleHouse.SWITCH);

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
    JSONObject state = box.state(id);
    device.currentStates = Device2.parseStates(state);
    return device;
  }
}
