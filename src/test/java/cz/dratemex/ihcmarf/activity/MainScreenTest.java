/*
 * Starts the app from its launcher intent against house.box and waits for the main screen to show
 * the house's devices. Each test then operates a device by clicking or long-clicking its room
 * cell, or by opening ActivityActionDevices directly with a "deviceId" extra. It then waits with
 * idleUntil until house.box reports the expected state. One test runs WebSocketService so that a
 * change made on the box reaches the switch's icon. Another checks the confirmation shown on back
 * press before the app exits.
 */
package cz.dratemex.ihcmarf.activity;

import static cz.dratemex.ihcmarf.TestSupport.find;
import static cz.dratemex.ihcmarf.TestSupport.idleFor;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.nextRequest;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.battery.ui.ColorPickerFragment;
import app.battery.ui.HeatModeFragment;
import app.loader.DeviceTable;
import app.prefs.IconResolver;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.TestSupport;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import elan.SampleHouse;

import org.junit.Rule;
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

  /**
   * Supplies house.box, whose device states each test changes or reads.
   */
  @Rule
  public final TestSupport.House house = new TestSupport.House();
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * The tablet configuration makes the launcher open ActivityMainTablet. There a long press shows
   * the device detail in the side panel instead of starting a new activity.
   */
  @Test
  @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
  public void tabletShowsTheDeviceDetailInItsSidePanel() throws Exception {
    Activity main = startApp();
    assertEquals(ActivityMainTablet.class, main.getClass());
    cell(main, "LED strip").performLongClick();
    idleFor(100);
    assertEquals(View.VISIBLE, main.findViewById(R.id.sidecontent).getVisibility());
    assertTrue(((ActivityMainTablet) main).sideFragment instanceof ColorPickerFragment);
  }

  @Test
  public void stateChangeOnTheElanShows() throws Exception {
    Activity main = startApp();
    // The service is started by hand, and the wait for exactly one websocket client makes sure the
    // box's change has a connected client to reach.
    ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
    try {
      idleUntil(100, () -> house.box.websocketClients() == 1);
      // The state changes on the box's side, not through the app.
      house.box.setState(SampleHouse.SWITCH, "on", true);
      Intent[] request = new Intent[1];
      // The pushed change leads the app to queue a request, which the test must run itself.
      idleUntil(100, () -> (request[0] = nextRequest()) != null);
      runRequest(request[0]);
      // Index 1 of the icons for the switch's type is the icon the test expects once the switch is
      // on. The wait checks which resource the cell's icon drawable was made from.
      int onIcon = IconResolver.iconsFor(DeviceTable.getByServerId(SampleHouse.SWITCH).type)[1];
      idleUntil(100, () -> shadowOf(((ImageView) cell(main, "Ceiling light").findViewById(R.id.deviceIcon)).getDrawable()).getCreatedFromResId() == onIcon);
    } finally {
      // Destroyed in finally so that the service does not outlive a failed test.
      socket.destroy();
    }
  }

  @Test
  public void lightSwitchedFromTheRoomAndDimmedFromItsDetail() throws Exception {
    Activity main = startApp();
    // A plain click on the cell switches the light on directly from the room.
    cell(main, "Ceiling light").performClick();
    idleUntil(100, () -> house.box.state(SampleHouse.SWITCH).getBoolean("on"));

    cell(main, "Wall lamp").performLongClick();
    Activity detail = next(main);
    CircularSeekBar brightness = detail.findViewById(R.id.brightness);
    // Progress 5 is expected as brightness 50. The listener's stop-tracking call is made by hand,
    // in place of a finger lift, to send the value.
    brightness.setProgress(5);
    brightness.mListener.onStopTrackingTouch(brightness);
    idleUntil(100, () -> house.box.state(SampleHouse.DIMMER).getInt("brightness") == 50);
  }

  @Test
  public void whiteLightSendsTheBrightnessItsDialIsDraggedTo() throws Exception {
    Activity main = startApp();
    cell(main, "Reading lamp").performLongClick();
    CircularSeekBar brightness = next(main).findViewById(R.id.brightness);
    // The dial's arc starts at 50 degrees and spans 260: 180 degrees is 50 %, 270 is 85 %.
    for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 180}, {MotionEvent.ACTION_MOVE, 270}, {MotionEvent.ACTION_UP, 270}}) {
      // Each touch point lies on the dial's circle of mRadius around its centre at the given
      // angle, and ACTION_UP repeats the last MOVE point.
      double angle = Math.toRadians(touch[1]);
      brightness.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0],
          brightness.mArcRect.centerX() + brightness.mRadius * (float) Math.cos(angle),
          brightness.mArcRect.centerY() + brightness.mRadius * (float) Math.sin(angle), 0));
    }
    idleUntil(100, () -> house.box.state(SampleHouse.WHITE).getInt("brightness") == 85);
  }

  @Test
  public void rgbColourSentFromItsDetail() throws Exception {
    Activity detail = detail(SampleHouse.RGB);
    CircularSeekBar rgb = detail.findViewById(R.id.rgb);
    // The expected colour is computed by the fragment's own toRgb(510). The red, green and blue
    // channels on the box are compared with it rather than with fixed numbers.
    rgb.setProgress(510);
    rgb.mListener.onStopTrackingTouch(rgb);
    int colour = ((ColorPickerFragment) ((ActivityActionDevices) detail).getSupportFragmentManager().findFragmentById(R.id.content)).toRgb(510);
    idleUntil(100, () -> house.box.state(SampleHouse.RGB).getInt("green") == Color.green(colour)
        && house.box.state(SampleHouse.RGB).getInt("red") == Color.red(colour)
        && house.box.state(SampleHouse.RGB).getInt("blue") == Color.blue(colour));
  }

  @Test
  public void shutterSentDownFromItsDetail() throws Exception {
    detail(SampleHouse.SHUTTER).findViewById(R.id.downBtn).performClick();
    idleUntil(100, () -> house.box.state(SampleHouse.SHUTTER).getBoolean("roll down"));
  }

  @Test
  public void heatingSetpointCorrectedFromItsDetail() throws Exception {
    Activity main = startApp();
    // The heating cell opens its detail on a plain click, unlike the lights, which take a long
    // press.
    cell(main, "Living room heating").performClick();
    Activity detail = next(main);
    assertTrue(((ActivityActionDevices) detail).getSupportFragmentManager().findFragmentById(R.id.content) instanceof HeatModeFragment);
    CircularSeekBar temp = detail.findViewById(R.id.temp);
    // Progress 14 is expected on the box as a correction of 2.0.
    temp.setProgress(14);
    temp.mListener.onStopTrackingTouch(temp);
    idleUntil(100, () -> house.box.state(SampleHouse.THERMOSTAT).getDouble("correction") == 2.0);
  }

  @Test
  public void heatingSwitchedOffFromItsDetail() throws Exception {
    detail(SampleHouse.THERMOSTAT).findViewById(R.id.onOffPress).performClick();
    idleUntil(100, () -> house.box.state(SampleHouse.THERMOSTAT).getInt("power") == 0);
  }

  @Test
  public void backAsksBeforeTheAppEnds() throws Exception {
    Activity main = startApp();
    // A back press must first show a confirmation and leave the activity running.
    main.onBackPressed();
    idleFor(100);
    android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(confirm.isShowing());
    assertFalse(main.isFinishing());
    // Confirming finishes the screen and starts ActivityAppLoading with EXIT set to true.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleFor(100);
    assertTrue(main.isFinishing());
    Intent exit = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityAppLoading.class.getName(), exit.getComponent().getClassName());
    assertTrue(exit.getBooleanExtra("EXIT", false));
  }

  /** The launcher, then the screen it opens. */
  private Activity startApp() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity main = next(Robolectric.buildActivity(ActivityAppLoading.class, launch).setup().get());
    // The main screen counts as loaded once its pager exists and the "Ceiling light" label is
    // shown.
    idleUntil(100, () -> main.findViewById(R.id.fragmentPager) != null && find(main.getWindow().getDecorView(), "Ceiling light") != null);
    return main;
  }

  /** The activity that the given one started, with the main screen's pace around it. */
  private static Activity next(Activity from) throws Exception {
    idleFor(100);
    Activity started = startNext(from);
    idleFor(100);
    return started;
  }

  /**
   * Opens a device's detail directly by its "deviceId" extra, without going through the main
   * screen.
   */
  private Activity detail(String deviceId) throws Exception {
    Activity detail = Robolectric.buildActivity(ActivityActionDevices.class,
        new Intent(app, ActivityActionDevices.class).putExtra("deviceId", deviceId)).setup().get();
    idleFor(100);
    return detail;
  }

  /** The room list's cell that shows the device's name. */
  private View cell(Activity activity, String label) throws Exception {
    View[] found = new View[1];
    idleUntil(100, () -> (found[0] = find(activity.getWindow().getDecorView(), label)) != null);
    View cell = found[0];
    while (cell.getId() != R.id.relativeLayout) cell = (View) cell.getParent();
    return cell;
  }
}
