/*
 * Tests the eLAN connection from install to live state changes against an ElanBox started before
 * each test and stopped after it. storeElan and install put an eLAN in use and load the box's
 * devices, scenes and rooms. The first test then starts WebSocketService, sends a command with
 * CommandSender, and runs the device request the websocket triggers to bring the new state home.
 * The others check which broadcast ends a failed install, and that a device load on an expired
 * session with a changed password finishes.
 */
package cz.dratemex.ihcmarf.network;

import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.nextRequest;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.storeElan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.cloud.CommandSender;
import app.loader.CursorMapper;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.loader.SceneTable;
import app.model.Channel2;
import app.model.Device2;
import app.model.Device3;
import app.model.DeviceCommand;

import elan.ElanBox;
import elan.SampleHouse;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The eLAN connection through RequestService, WebSocketService and CommandSender against the eLAN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElanConnectionTest {

  /**
   * The server for this test; setUp starts it and tearDown stops it.
   */
  private ElanBox box;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    box = ElanBox.start(SampleHouse.json());
  }

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void installCommandAndWebsocketStateReachTheStoredDevice() throws Exception {
    // storeElan records the box's port and login, and install then loads its data.
    storeElan(box.port(), SampleHouse.USER, SampleHouse.PASSWORD);
    install();

    // Install must broadcast success, load the light as off, load scene 30001 and store exactly
    // two rooms.
    assertTrue(broadcastSent("INSTALLATION_SUCCESFULL"));
    Device2 light = DeviceTable.getByServerId(SampleHouse.SWITCH);
    assertEquals("Ceiling light", light.label);
    assertFalse(light.getState(Channel2.ChannelType.on).active);
    assertNotNull(SceneTable.getByServerId("30001"));
    assertEquals(2, CursorMapper.getAll().size());

    // Started without an intent and run once; finally destroys it.
    ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
    try {
      // The command is sent only after the box counts one websocket client, so the state change is
      // announced on a live socket.
      idleUntil(() -> box.websocketClients() == 1);

      // Sends the light's on command for SampleHouse.SWITCH and waits until the box holds on as
      // true.
      CommandSender.INSTANCE.send(SampleHouse.SWITCH, new DeviceCommand[]{light.findActionByType(DeviceCommand.CommandKind.on)}, true);
      idleUntil(() -> box.state(SampleHouse.SWITCH).getBoolean("on"));

      // The one-element array lets the lambda keep the request that the websocket started.
      Intent[] stateRequest = new Intent[1];
      idleUntil(() -> (stateRequest[0] = nextRequest()) != null);
      // That request must be of type device; running it stores the new state locally.
      assertEquals(RequestService.RequestType.device, stateRequest[0].getSerializableExtra("requestType"));
      runRequest(stateRequest[0]);

      assertTrue(DeviceTable.getByServerId(SampleHouse.SWITCH).getState(Channel2.ChannelType.on).active);
    } finally {
      socket.destroy();
    }
  }

  @Test
  public void unreachableBoxEndsInInstallationError() throws Exception {
    // Binds a free port and closes it at once, so nothing is listening on it when install tries to
    // connect.
    int closedPort;
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }
    storeElan(closedPort, SampleHouse.USER, SampleHouse.PASSWORD);
    install();

    // An unreachable box must end in INSTALLATION_ERROR and not UNAUTHORIZED_DEVICE, with no
    // device stored.
    assertTrue(broadcastSent("INSTALLATION_ERROR"));
    assertFalse(broadcastSent("UNAUTHORIZED_DEVICE"));
    assertNull(DeviceTable.getByServerId(SampleHouse.SWITCH));
  }

  @Test
  public void refusedLoginEndsInUnauthorized() throws Exception {
    // A wrong password must end in UNAUTHORIZED_DEVICE, with no device stored.
    storeElan(box.port(), SampleHouse.USER, "wrong");
    install();

    assertTrue(broadcastSent("UNAUTHORIZED_DEVICE"));
    assertNull(DeviceTable.getByServerId(SampleHouse.SWITCH));
  }

  @Test
  public void expiredSessionThatNoLoginRenewsEndsTheLoad() throws Exception {
    storeElan(box.port(), SampleHouse.USER, SampleHouse.PASSWORD);
    install();
    // Gives the stored eLAN a token the box treats as expired and a password the box refuses, so
    // logging in again cannot renew the session.
    Device3 elan = ElanContract.getSelectedElans().get(0);
    elan.password = "changed elsewhere";
    elan.authToken = "AuthAPI=expired";
    ElanContract.saveElan(elan);

    // A single device request, built by hand with the box's base URL and the switch's id.
    Intent load = new Intent(app, RequestService.class).putExtra("requestType", RequestService.RequestType.device)
        .putExtra("url", box.base() + "/api/devices/" + SampleHouse.SWITCH);
    RequestService service = Robolectric.buildIntentService(RequestService.class, load).create().get();
    // Handled on a daemon thread so that a call that never returns cannot keep the JVM alive. join
    // waits at most 30 s, and the thread must have ended by then.
    Thread worker = new Thread(() -> service.onHandleIntent(load));
    worker.setDaemon(true);
    worker.start();
    worker.join(30000);

    assertFalse(worker.isAlive());
  }

  /**
   * Broadcast actions carry the package name as prefix; for example INSTALLATION_ERROR is checked
   * as the package name followed by that text.
   */
  private boolean broadcastSent(String action) {
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      if ((app.getPackageName() + action).equals(intent.getAction())) return true;
    }
    return false;
  }
}
