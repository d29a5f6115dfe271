/*
 * Covers two ways the cloud reaches the app: a device's state coming back on the cloud websocket,
 * and a Firebase message becoming a notification. The TestSupport.Cloud rule provides
 * cloud.server, and runCloud runs one CloudRPCProtocol call against it. The websocket test logs
 * in, loads the devices and starts CloudWebSocketService, then turns a switch on and waits until
 * the local device and the server both hold the new state. The push test delivers one message
 * twice, before and after the notifications switch is clicked.
 */
package cz.dratemex.ihcmarf.network;

import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runCloud;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.model.Device;
import app.prefs.FeatureFlags;

import cloud.SampleAccount;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.TestSupport;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.firebase.FirebaseMessageService;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

/** What the cloud pushes: a device's new state on its websocket, and a message through Firebase. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudPushTest {

  /**
   * The rule object, whose server field the first test reads to check the state the cloud stored.
   */
  @Rule
  public final TestSupport.Cloud cloud = new TestSupport.Cloud();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void deviceActionChangesTheCloudDeviceAndComesBackOnTheWebsocket() throws Exception {
    // The login that the auth call reads from FeatureFlags.
    FeatureFlags.INSTANCE.put("CLOUD_USER", SampleAccount.USER);
    FeatureFlags.INSTANCE.put("CLOUD_PASSWORD", SampleAccount.PASSWORD);
    // auth runs before getDevices, so the devices are stored locally before findByAddress looks
    // one up.
    runCloud(CloudRPCProtocol.CloudMethod.auth);
    runCloud(CloudRPCProtocol.CloudMethod.getDevices);
    // Started once without an intent; finally destroys it even when a wait fails.
    ServiceController<CloudWebSocketService> socket = Robolectric.buildService(CloudWebSocketService.class).create().startCommand(0, 1);
    try {
      // The websocket is in use only once it has asked for the devices, so the state change is
      // sent after that.
      idleUntil(this::websocketAskedForDevices);

      // Sends value 1 to the switch address of the device found by MAC and address.
      Device.sendState(Device.findByAddress(SampleAccount.MAC, SampleAccount.SWITCH_ADDRESS), null, SampleAccount.SWITCH_ADDRESS, 1);

      // Waits until the local device's first state reads 1, then checks that the server stored on
      // as 1.
      idleUntil(() -> Device.findByAddress(SampleAccount.MAC, SampleAccount.SWITCH_ADDRESS).states[0].numericValue == 1);
      assertEquals(1, cloud.server.device(SampleAccount.MAC, SampleAccount.SWITCH_ADDRESS).getJSONObject("states").getInt("on"));
    } finally {
      socket.destroy();
    }
  }

  @Test
  public void pushShowsItsNotificationOnlyWithTheNotificationsSwitchOn() {
    // The Firebase service is created before any message is delivered.
    Robolectric.buildService(FirebaseMessageService.class).create();
    ActivityOthersSettings settings = Robolectric.buildActivity(ActivityOthersSettings.class).setup().get();
    // A message to the topic named after the package, carrying the body text the notification must
    // show.
    RemoteMessage push = new RemoteMessage("/topics/" + app.getPackageName(), Collections.emptyMap(), "Front door opened");
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // Before the notifications switch is clicked, the push posts nothing.
    FirebaseMessagingService.deliver(push);
    assertEquals(0, shadowOf(manager).size());

    // After one click on the switch the same push posts notification 0, with the message as its
    // text and Firebase Message as its title.
    settings.findViewById(R.id.notifications).performClick();
    FirebaseMessagingService.deliver(push);
    Notification notification = shadowOf(manager).getNotification(0);
    assertEquals("Front door opened", shadowOf(notification).getContentText());
    assertEquals("Firebase Message", shadowOf(notification).getContentTitle());
  }

  /** The cloud took the websocket's login: its "connected" makes the client ask for the devices. */
  private boolean websocketAskedForDevices() {
    // True once a started intent asks for getDevices; == is enough because enum constants are
    // single instances.
    return nextStarted(intent -> intent.getSerializableExtra("INTENT_CLOUD_METHOD_REQUEST") == CloudRPCProtocol.CloudMethod.getDevices) != null;
  }
}
