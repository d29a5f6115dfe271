package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.battery.ui.ColorPickerFragment;
import app.battery.ui.HeatModeFragment;
import app.cloud.FirmwareUtils;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.IconResolver;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import elan.ElanBox;
import elan.SampleHouse;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** From the launcher to the main screen with the stand-in eLAN's rooms and devices, and their controls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  private ElanBox box;
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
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
    FirmwareUtils.getPreferences(app).edit().putString(elan.fwType, "3.2.1")
        .putLong("pref_update_checked", System.currentTimeMillis()).commit();
    run(new Intent(app, RequestService.class).putExtra("requestType", RequestService.RequestType.install));
  }

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void startShowsTheRoomsAndDevicesOnThePhone() throws Exception {
    Activity main = startApp();
    assertEquals(ActivityMain.class, main.getClass());
    assertEquals("LIVING ROOM", ((TextView) main.findViewById(R.id.actual)).getText().toString());
    assertEquals("BEDROOM", ((TextView) main.findViewById(R.id.nextRight)).getText().toString());
    cell(main, "Ceiling light");
    cell(main, "LED strip");
    cell(main, "Window blinds");
  }

  @Test
  @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
  public void tabletShowsTheDeviceDetailInItsSidePanel() throws Exception {
    Activity main = startApp();
    assertEquals(ActivityMainTablet.class, main.getClass());
    cell(main, "LED strip").performLongClick();
    idle();
    assertEquals(View.VISIBLE, main.findViewById(R.id.sidecontent).getVisibility());
    assertTrue(((ActivityMainTablet) main).sideFragment instanceof ColorPickerFragment);
  }

  @Test
  public void stateChangeOnTheElanShows() throws Exception {
    Activity main = startApp();
    ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
    try {
      idleUntil(() -> box.websocketClients() == 1);
      box.setState(SampleHouse.SWITCH, "on", true);
      Intent[] request = new Intent[1];
      idleUntil(() -> (request[0] = nextRequest()) != null);
      run(request[0]);
      int onIcon = IconResolver.iconsFor(DeviceTable.getByServerId(SampleHouse.SWITCH).type)[1];
      idleUntil(() -> shadowOf(((ImageView) cell(main, "Ceiling light").findViewById(R.id.deviceIcon)).getDrawable()).getCreatedFromResId() == onIcon);
    } finally {
      socket.destroy();
    }
  }

  @Test
  public void lightSwitchedFromTheRoomAndDimmedFromItsDetail() throws Exception {
    Activity main = startApp();
    cell(main, "Ceiling light").performClick();
    idleUntil(() -> box.state(SampleHouse.SWITCH).getBoolean("on"));

    cell(main, "Wall lamp").performLongClick();
    Activity detail = startNext(main);
    CircularSeekBar brightness = detail.findViewById(R.id.brightness);
    brightness.setProgress(5);
    brightness.mListener.onStopTrackingTouch(brightness);
    idleUntil(() -> box.state(SampleHouse.DIMMER).getInt("brightness") == 50);
  }

  @Test
  public void rgbColourSentFromItsDetail() throws Exception {
    Activity detail = detail(SampleHouse.RGB);
    CircularSeekBar rgb = detail.findViewById(R.id.rgb);
    rgb.setProgress(510);
    rgb.mListener.onStopTrackingTouch(rgb);
    int colour = ((ColorPickerFragment) ((ActivityActionDevices) detail).a().a(R.id.content)).toRgb(510);
    idleUntil(() -> box.state(SampleHouse.RGB).getInt("green") == Color.green(colour)
        && box.state(SampleHouse.RGB).getInt("red") == Color.red(colour)
        && box.state(SampleHouse.RGB).getInt("blue") == Color.blue(colour));
  }

  @Test
  public void shutterSentDownFromItsDetail() throws Exception {
    detail(SampleHouse.SHUTTER).findViewById(R.id.downBtn).performClick();
    idleUntil(() -> box.state(SampleHouse.SHUTTER).getBoolean("roll down"));
  }

  @Test
  public void heatingSetpointCorrectedFromItsDetail() throws Exception {
    Activity main = startApp();
    cell(main, "Living room heating").performClick();
    Activity detail = startNext(main);
    assertTrue(((ActivityActionDevices) detail).a().a(R.id.content) instanceof HeatModeFragment);
    CircularSeekBar temp = detail.findViewById(R.id.temp);
    temp.setProgress(14);
    temp.mListener.onStopTrackingTouch(temp);
    idleUntil(() -> box.state(SampleHouse.THERMOSTAT).getDouble("correction") == 2.0);
  }

  @Test
  public void backAsksBeforeTheAppEnds() throws Exception {
    Activity main = startApp();
    main.onBackPressed();
    idle();
    android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(confirm.isShowing());
    assertFalse(main.isFinishing());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(main.isFinishing());
    Intent exit = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityAppLoading.class.getName(), exit.getComponent().getClassName());
    assertTrue(exit.getBooleanExtra("EXIT", false));
  }

  /** The launcher, then the screen it opens. */
  private Activity startApp() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity main = startNext(Robolectric.buildActivity(ActivityAppLoading.class, launch).setup().get());
    idleUntil(() -> main.findViewById(R.id.fragmentPager) != null && find(main.getWindow().getDecorView(), "Ceiling light") != null);
    return main;
  }

  @SuppressWarnings("unchecked")
  private Activity startNext(Activity from) throws Exception {
    idle();
    Intent next = shadowOf(from).getNextStartedActivity();
    assertNotNull(next);
    Activity started = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    idle();
    return started;
  }

  private Activity detail(String deviceId) throws Exception {
    Activity detail = Robolectric.buildActivity(ActivityActionDevices.class,
        new Intent(app, ActivityActionDevices.class).putExtra("deviceId", deviceId)).setup().get();
    idle();
    return detail;
  }

  /** The room list's cell that shows the device's name. */
  private View cell(Activity activity, String label) throws Exception {
    View[] found = new View[1];
    idleUntil(() -> (found[0] = find(activity.getWindow().getDecorView(), label)) != null);
    View cell = found[0];
    while (cell.getId() != R.id.relativeLayout) cell = (View) cell.getParent();
    return cell;
  }

  private static View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private void run(Intent intent) {
    Robolectric.buildIntentService(RequestService.class, intent).create().get().onHandleIntent(intent);
  }

  private Intent nextRequest() {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (RequestService.class.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra("url")) return intent;
    }
    return null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static void idleUntil(Callable<Boolean> done) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      idle();
      Thread.sleep(20);
    }
  }
}
