package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cz.dratemex.ihcmarf.network.RequestService;

import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.prefs.FeatureFlags;

import elan.ElanBox;
import elan.SampleHouse;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device's state as the eLAN reports it, turned back into the command that a tap sends. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {

  private ElanBox box;

  @Before
  public void setUp() throws Exception {
    box = ElanBox.start(SampleHouse.json());
    Device3 elan = new Device3();
    elan.name = "Home";
    elan.ip = "127.0.0.1";
    elan.port = box.port();
    elan.username = SampleHouse.USER;
    elan.password = SampleHouse.PASSWORD;
    elan.fwType = "ELAN-RF-BLACK";
    elan.selected = true;
    ElanContract.saveElan(elan);
    ElanContract.updateSelected(elan);
    RuntimeEnvironment.getApplication().getSharedPreferences("pref_updates", Context.MODE_PRIVATE).edit()
        .putString(elan.fwType, "3.2.1").putLong("pref_update_checked", System.currentTimeMillis()).commit();
    Intent install = new Intent(RuntimeEnvironment.getApplication(), RequestService.class)
        .putExtra("requestType", RequestService.RequestType.install);
    Robolectric.buildIntentService(RequestService.class, install).create().get().onHandleIntent(install);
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

  private static void idleUntil(Callable<Boolean> done) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }
}
