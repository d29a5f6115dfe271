/*
 * Tests the intercom, demo mode and shop screens against a local ElanBox whose login is set to the
 * app's demo credentials. addDoor enters a door station in ActivitySipPreferences, pointing its
 * camera and door-opener URLs at the box. ring then creates LinphoneService and has its core
 * receive a call from that station. The incoming call starts ActivitySipInCall, which callScreen
 * builds from the intent the app started. The box counts door-open requests and serves the JPEG
 * frames set on it, so its state shows what the call screen did. Native graphics let real bitmaps
 * be encoded and decoded.
 */
package cz.dratemex.ihcmarf.activity;

import static cz.dratemex.ihcmarf.TestSupport.find;
import static cz.dratemex.ihcmarf.TestSupport.firmwareChecked;
import static cz.dratemex.ihcmarf.TestSupport.idle;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.lines;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static cz.dratemex.ihcmarf.TestSupport.storeElan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.loader.CursorMapper;
import app.loader.DoorbellContract;
import app.loader.ElanContract;
import app.model.Device3;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.view.MjpegView;

import elan.ElanBox;
import elan.SampleHouse;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/** The intercom settings, call screen and page, a door station's camera, the demo mode and the shop, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntercomPromoShopTest {

  /**
   * Started in setUp and stopped in tearDown, so each test gets its own box and port.
   */
  private ElanBox box;
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set only by ring, so it is null in tests that never take a call.
   */
  private ServiceController<LinphoneService> sip;

  @Before
  public void setUp() throws Exception {
    // The sample house with its user and password replaced by the demo ones from resources, so
    // both the demo eLAN and storeElan with those strings can log in.
    box = ElanBox.start(SampleHouse.json()
        .put("user", app.getString(R.string.promoElanIPUsername))
        .put("password", app.getString(R.string.promoElanIPPassword)));
  }

  @After
  public void tearDown() {
    // Destroying the SIP service ends its calls before the box it points at is stopped.
    if (sip != null) sip.destroy();
    box.stop();
  }

  @Test
  public void doorCallIsAnsweredOpensTheDoorAndEnds() throws Exception {
    LinphoneCall call = ring();
    ActivityController<ActivitySipInCall> screen = callScreen();
    ActivitySipInCall activity = screen.get();
    // Once the call screen is set up and the looper has idled, the call has reached
    // StreamsRunning.
    assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
    // The caller door1 is matched to the door entered by addDoor, so its entered name is shown.
    assertEquals("Front door", ((TextView) activity.findViewById(R.id.sipInCallName)).getText().toString());
    // No microphone permission is granted in this test, so the permission bar shows its text.
    assertNotNull(find(activity.findViewById(R.id.micPermissionBar), app.getString(R.string.micPermission)));

    activity.findViewById(R.id.sipInCallUnlock).performClick();
    // The unlock request to the doorlock URL arrives at the box off the main thread, so the test
    // waits until the box has counted exactly one door opening.
    idleUntil(() -> box.doorOpens() == 1);

    // The call is ended from the core's side; after an idle the screen must have reacted to the
    // Released state by itself.
    LinphoneManager.getLc().terminateCall(call);
    idle();
    assertEquals(LinphoneCall.State.Released, call.getState());
    assertTrue(activity.isFinishing());
    // Masking the window flags with FLAG_KEEP_SCREEN_ON gives 0 only when that bit has been
    // cleared.
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    screen.pause().stop().destroy();
  }

  @Test
  public void intercomPageListsTheDoorsNames() throws Exception {
    storeElan(box.port(), app.getString(R.string.promoElanIPUsername), app.getString(R.string.promoElanIPPassword));
    install();
    // Only the first door has its enable switch clicked; the second is left as it was added.
    addDoor("Front door", "door1").enable.performClick();
    ActivitySipPreferences settings = addDoor("Garage", "door2");
    idle();
    // Both doors appear as rows of the settings list.
    assertEquals(2, ((ListView) settings.findViewById(android.R.id.list)).getChildCount());
    View add = settings.findViewById(R.id.add);
    Rect shown = new Rect();
    // The visible rect is true and as tall as the view only when the Add button is fully on
    // screen, not clipped below the two rows.
    assertTrue(add.getGlobalVisibleRect(shown) && shown.height() == add.getHeight());
    ActivityMainTablet main = Robolectric.buildActivity(ActivityMainTablet.class).setup().get();
    main.findViewById(R.id.intercomBtn).performClick();
    idle();
    // Each page row reads "name (SIP name)", in the order the doors were entered.
    assertArrayEquals(new String[] {"Front door (door1)", "Garage (door2)"}, lines(main.findViewById(R.id.pageList)));
  }

  @Test
  public void doorStationsMjpegStreamShowsBothFrames() throws Exception {
    // The frames are 4 and 8 pixels wide, so a frame's width tells which one the view decoded.
    box.setCameraFrames(jpeg(4), jpeg(8));
    ring();
    ActivityController<ActivitySipInCall> screen = callScreen();
    MjpegView view = screen.get().findViewById(R.id.sipInCallSmallImage);
    Set<Integer> shown = new HashSet<>();
    // Each decoded frame's width is collected; the wait ends only once both 4 and 8 have been
    // seen, so a stream stuck on one frame times out.
    idleUntil(() -> {
      Bitmap frame = view.frame;
      if (frame != null) shown.add(frame.getWidth());
      return shown.size() == 2;
    });
    screen.pause().stop().destroy();
  }

  @Test
  public void demoModeReachesTheDemoHousesRooms() throws Exception {
    // The demo eLAN as demo mode stores it, its address set to the stand-in's.
    Device3 demo = new Device3();
    demo.name = "promoPanel";
    demo.elanType = "rf";
    demo.ip = "127.0.0.1";
    demo.port = box.port();
    // Marked available and selected as it is stored, so the app treats it as the eLAN in use.
    demo.available = true;
    demo.username = app.getString(R.string.promoElanIPUsername);
    demo.password = app.getString(R.string.promoElanIPPassword);
    demo.fwType = "ELAN-RF-BLACK";
    demo.selected = true;
    ElanContract.saveElan(demo);
    // The firmware counts as freshly checked, so no update check runs during the test.
    firmwareChecked(demo.fwType);

    Activity login = Robolectric.buildActivity(ActivityAppLogin.class).setup().get();
    login.findViewById(R.id.demo).performClick();
    // The demo button starts ActivityPromo, and startNext builds it from that intent.
    ActivityPromo promo = startNext(login);

    // A one-element array lets the lambda hand the found intent back out.
    Intent[] install = new Intent[1];
    // Each poll drops started services that are not RequestService, until the demo screen's own
    // request appears.
    idleUntil(() -> (install[0] = nextStarted(RequestService.class)) != null);
    assertEquals(RequestService.RequestType.install, install[0].getSerializableExtra("requestType"));
    // Running the install on the test thread loads the demo house's rooms and devices into the
    // app's storage.
    runRequest(install[0]);

    FragDevices rooms = (FragDevices) promo.getSupportFragmentManager().findFragmentById(R.id.promoDevices);
    // Waits until the devices fragment has chosen a room and loaded its devices.
    idleUntil(() -> rooms.selectedName != null && !rooms.devices.isEmpty());
    // The chosen room's name must be one of the stored room labels.
    assertTrue(CursorMapper.getAll().stream().anyMatch(room -> room.label.equals(rooms.selectedName)));
    assertEquals(View.GONE, promo.findViewById(R.id.elanWarning).getVisibility());
  }

  @Test
  public void shopListsItsCategoriesAndOpensOne() throws Exception {
    ActivityEshop shop = Robolectric.buildActivity(ActivityEshop.class).setup().get();
    GridView list = shop.findViewById(R.id.eshopList);
    // The shop grid has 9 categories.
    assertEquals(9, list.getAdapter().getCount());

    // Calling getView directly builds the third category's view (position 2) without any layout
    // pass.
    View dimmers = list.getAdapter().getView(2, null, list);
    assertEquals("Dimmers", ((TextView) dimmers.findViewById(R.id.eshopTitle)).getText().toString());
    dimmers.performClick();
    Intent page = shadowOf(shop).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    // The page opened is the third entry of the shop URL array, matching position 2.
    assertEquals(app.getResources().getStringArray(R.array.elkoEshopUrls)[2], page.getDataString());
  }

  /** A door station, its camera and door opener at the stand-in, entered in the intercom settings, calls through the running SIP service. */
  private LinphoneCall ring() {
    // The door must be stored before the call arrives, so the caller can be matched to it.
    addDoor("Front door", "door1");
    // The service is only created, not started, and is kept in sip so tearDown can destroy it.
    sip = Robolectric.buildService(LinphoneService.class).create();
    // The user part of this SIP URI, door1, is the SIP name entered in the door's url field.
    LinphoneCall call = LinphoneManager.getLc().receiveCall("sip:door1@127.0.0.1");
    // Idling lets the call's state callbacks run, and these start the call screen.
    idle();
    return call;
  }

  private ActivitySipPreferences addDoor(String name, String sipName) {
    ActivitySipPreferences settings = Robolectric.buildActivity(ActivitySipPreferences.class).setup().get();
    // Spinners are set by enum ordinal, which needs their entries to be in the enums' order.
    settings.type.setSelection(DoorbellContract.DoorbellType.dahua.ordinal());
    settings.deviceType.setSelection(DoorbellContract.DoorbellDeviceType.doorbellDahua.ordinal());
    // fields and values are paired by index; the camera and door-opener URLs point at the box's
    // base address.
    int[] fields = {R.id.name, R.id.url, R.id.doorUrl, R.id.doorUsername, R.id.doorPassword, R.id.doorlock};
    String[] values = {name, sipName, box.base() + "/camera/mjpeg", "admin", "1234", box.base() + "/cgi-bin/accessControl.cgi?action=openDoor&channel=1"};
    for (int i = 0; i < fields.length; i++) ((EditText) settings.findViewById(fields[i])).setText(values[i]);
    settings.findViewById(R.id.add).performClick();
    return settings;
  }

  private ActivityController<ActivitySipInCall> callScreen() {
    // This is the call screen intent as the app started it; the assertion fails early if some
    // other activity came first.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(ActivitySipInCall.class.getName(), started.getComponent().getClassName());
    // Built from the started intent so the screen receives the call's extras.
    ActivityController<ActivitySipInCall> screen = Robolectric.buildActivity(ActivitySipInCall.class, started).setup();
    idle();
    return screen;
  }

  private static byte[] jpeg(int size) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Encoded as JPEG at quality 90; only the bitmap's size matters to the test.
    Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }
}
