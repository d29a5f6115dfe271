package cz.dratemex.ihcmarf.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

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
import java.util.concurrent.Callable;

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

  private ElanBox box;
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    box = ElanBox.start(SampleHouse.json());
  }

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void installCommandAndWebsocketStateReachTheStoredDevice() throws Exception {
    storeElan(box.port(), SampleHouse.PASSWORD);
    install();

    assertTrue(broadcastSent("INSTALLATION_SUCCESFULL"));
    Device2 light = DeviceTable.getByServerId(SampleHouse.SWITCH);
    assertEquals("Ceiling light", light.label);
    assertFalse(light.getState(Channel2.ChannelType.on).active);
    assertNotNull(SceneTable.getByServerId("30001"));
    assertEquals(2, CursorMapper.getAll().size());

    ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
    try {
      idleUntil(() -> box.websocketClients() == 1);

      CommandSender.INSTANCE.send(SampleHouse.SWITCH, new DeviceCommand[]{light.findActionByType(DeviceCommand.CommandKind.on)}, true);
      idleUntil(() -> box.state(SampleHouse.SWITCH).getBoolean("on"));

      Intent[] stateRequest = new Intent[1];
      idleUntil(() -> (stateRequest[0] = nextStartedRequest()) != null);
      assertEquals(RequestService.RequestType.device, stateRequest[0].getSerializableExtra("requestType"));
      run(stateRequest[0]);

      assertTrue(DeviceTable.getByServerId(SampleHouse.SWITCH).getState(Channel2.ChannelType.on).active);
    } finally {
      socket.destroy();
    }
  }

  @Test
  public void searchFindsTheBoxOnLoopback() throws Exception {
    DhcpInfo loopback = new DhcpInfo();
    loopback.ipAddress = 0x0100007f;
    loopback.netmask = 0xffffffff;
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(loopback);
    ServiceController<SearchService> search = Robolectric.buildService(SearchService.class).create().startCommand(0, 1);
    try {
      idleUntil(() -> !SearchService.devices.isEmpty());
      assertEquals(box.port(), SearchService.devices.get(0).port);
    } finally {
      search.destroy();
    }
  }

  @Test
  public void unreachableBoxEndsInInstallationError() throws Exception {
    int closedPort;
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }
    storeElan(closedPort, SampleHouse.PASSWORD);
    install();

    assertTrue(broadcastSent("INSTALLATION_ERROR"));
    assertFalse(broadcastSent("UNAUTHORIZED_DEVICE"));
    assertNull(DeviceTable.getByServerId(SampleHouse.SWITCH));
  }

  @Test
  public void refusedLoginEndsInUnauthorized() throws Exception {
    storeElan(box.port(), "wrong");
    install();

    assertTrue(broadcastSent("UNAUTHORIZED_DEVICE"));
    assertNull(DeviceTable.getByServerId(SampleHouse.SWITCH));
  }

  /** The eLAN as the user enters it; its firmware info counts as freshly checked. */
  private void storeElan(int port, String password) {
    Device3 elan = new Device3();
    elan.name = "Home";
    elan.ip = "127.0.0.1";
    elan.port = port;
    elan.username = SampleHouse.USER;
    elan.password = password;
    elan.fwType = "ELAN-RF-BLACK";
    elan.selected = true;
    ElanContract.saveElan(elan);
    ElanContract.updateSelected(elan);
    app.getSharedPreferences("pref_updates", Context.MODE_PRIVATE).edit()
        .putString(elan.fwType, "3.2.1").putLong("pref_update_checked", System.currentTimeMillis()).commit();
  }

  private void install() {
    run(new Intent(app, RequestService.class).putExtra("requestType", RequestService.RequestType.install));
  }

  private void run(Intent intent) {
    Robolectric.buildIntentService(RequestService.class, intent).create().get().onHandleIntent(intent);
  }

  private boolean broadcastSent(String action) {
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      if ((app.getPackageName() + action).equals(intent.getAction())) return true;
    }
    return false;
  }

  private Intent nextStartedRequest() {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (RequestService.class.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra("url")) return intent;
    }
    return null;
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
