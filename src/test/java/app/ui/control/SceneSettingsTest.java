/*
 * Drives the scene screens under Robolectric on a large landscape tablet configuration. The House
 * rule supplies house.box for device states, and a CloudServer is started only by the cloud test.
 * Helpers open the editor, open a DeviceControlDialog for a device and set its controls, then
 * save. The eLAN path reaches a new scene through the launcher, the main screen's scene page and
 * the scene list, and an existing one through the "scene" intent extra. The cloud test builds the
 * editor activity directly and reaches the edit screen from the scene list. After a save, the
 * helpers take the request or cloud call the save started and run it with runRequest or runCloud.
 * Assertions then read SceneTable and the states house.box reports.
 */
package app.ui.control;

import static cz.dratemex.ihcmarf.TestSupport.find;
import static cz.dratemex.ihcmarf.TestSupport.idle;
import static cz.dratemex.ihcmarf.TestSupport.idleFor;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.nextRequest;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runCloud;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.startCloud;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.device.listener.ActionListener;
import app.loader.SceneTable;
import app.model.ActionSet;
import app.model.Scene;
import app.prefs.FeatureFlags;
import cloud.CloudServer;
import cloud.SampleAccount;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.TestSupport;
import cz.dratemex.ihcmarf.activity.ActivityAppLoading;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import elan.SampleHouse;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scenes made (from the main screen's scene page), edited, run and deleted through the scene screens against the eLAN stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class SceneSettingsTest {

  /**
   * Supplies house.box, whose port the editor is pointed at and whose device states the assertions
   * read.
   */
  @Rule
  public final TestSupport.House house = new TestSupport.House();
  /**
   * Set only by the cloud test. It stays null otherwise, which tearDown allows for.
   */
  private CloudServer cloud;
  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    if (cloud != null) cloud.stop();
  }

  @Test
  public void sceneIsMadeEditedRunAndDeleted() throws Exception {
    ActivitySceneSettings settings = open(null);
    press(settings, SampleHouse.SWITCH, R.id.on);
    DeviceControlDialog dialog = pick(settings, SampleHouse.DIMMER);
    ((CircularSeekBar) dialog.contentView.findViewById(R.id.brightness)).setProgress(4);
    dialog.getDialog().cancel();
    Scene made = save(settings, "Night");

    // Reopening the saved scene and saving it under a new name must update the row found by the
    // same key, not add another.
    save(open(made), "Late night");
    assertEquals("Late night", SceneTable.getByServerId(made.key).label);

    ListView list = run(made);
    // Running the scene must switch the switch on and set the dimmer to 40, the values chosen
    // before the first save.
    idleUntil(() -> house.box.state(SampleHouse.SWITCH).getBoolean("on") && house.box.state(SampleHouse.DIMMER).getInt("brightness") == 40);

    int position = position(list, made);
    // A long press on the scene's row opens the dialog whose neutral button deletes it.
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idleUntil(() -> !SceneTable.existsByServerId(made.key));
    // Scenes are loaded again from the box's /api/scenes before the final check. The scene must
    // stay absent, so the delete reached the box and not only the local table.
    runRequest(new Intent(app, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration)
        .putExtra("url", "http://127.0.0.1:" + house.box.port() + "/api/scenes"));
    assertFalse(SceneTable.existsByServerId(made.key));
  }

  @Test
  public void everyDeviceOfTheHouseOpensInTheSceneEditorAndTheSceneRuns() throws Exception {
    ActivitySceneSettings settings = open(null);
    // The thermostat gets mode 3 and comfort pressed and its dial dragged to progress 14. The run
    // below expects the box to report mode 4 and correction 2.0 for these choices.
    DeviceControlDialog heating = pick(settings, SampleHouse.THERMOSTAT);
    heating.contentView.findViewById(R.id.mode3Press).performClick();
    heating.contentView.findViewById(R.id.mode_comfort).performClick();
    drag(heating.contentView.findViewById(R.id.temp), 14);
    heating.getDialog().cancel();
    press(settings, SampleHouse.SWITCH, R.id.on);
    // Each remaining device's dialog is opened and closed unchanged, which checks that every
    // device of the house opens in the editor.
    for (String device : new String[] {SampleHouse.DIMMER, SampleHouse.RGB, SampleHouse.WHITE, SampleHouse.SHUTTER, SampleHouse.VALVE}) {
      pick(settings, device).getDialog().cancel();
    }
    Scene made = save(settings, "Manual heating");
    String control = null;
    for (ActionSet set : made.actions) {
      // keys and values are parallel arrays, so the value sits at the index of "controll" among
      // the keys. control stays null if no set is named after the thermostat.
      if (set.name.equals(SampleHouse.THERMOSTAT)) control = set.values[Arrays.asList(set.keys).indexOf("controll")];
    }
    assertEquals("3", control);

    run(made);
    idleUntil(() -> house.box.state(SampleHouse.SWITCH).getBoolean("on"));
    assertEquals(4, house.box.state(SampleHouse.THERMOSTAT).getInt("mode"));
    assertEquals(2.0, house.box.state(SampleHouse.THERMOSTAT).getDouble("correction"), 0);

    ActivitySceneSettings edit = open(made);
    ExpandableListView list = edit.fragment.sceneList;
    // The first group's flat position comes after any header views, so the header count is used as
    // its position.
    int group = list.getHeaderViewsCount();
    list.performItemClick(list.getChildAt(group), group, 0);
    idle();
    // The parent of the "Living room heating" label is the child row whose sceneSettings button
    // reopens that device's dialog.
    View row = (View) find(list, "Living room heating").getParent();
    row.findViewById(R.id.sceneSettings).performClick();
    idle();
    DeviceControlDialog reopened = (DeviceControlDialog) edit.getSupportFragmentManager().findFragmentByTag("dialogScene");
    // The reopened dialog must show the saved correction 2.0, not a default, so the dial's value
    // survived the save.
    assertEquals("2.0", ((TextView) reopened.contentView.findViewById(R.id.tempValue)).getText().toString());
  }

  @Test
  public void sceneWithoutNameIsRefused() throws Exception {
    ActivitySceneSettings settings = open(null);
    // A device is picked so that the only thing missing is the name.
    pick(settings, SampleHouse.SWITCH).getDialog().cancel();
    settings.fragment.getView().findViewById(R.id.add).performClick();
    idle();
    assertEquals(app.getString(R.string.nameError), ShadowToast.getTextOfLatestToast());
    // No "waitDialog" fragment may appear, so the save did not start.
    assertNull(settings.getSupportFragmentManager().findFragmentByTag("waitDialog"));
  }

  @Test
  @ConscryptMode(ConscryptMode.Mode.OFF)
  public void cloudSceneIsMadeEditedAndDeleted() throws Exception {
    cloud = startCloud();
    // The credentials go into FeatureFlags before auth and getDevices run, and those calls load
    // the account's devices.
    FeatureFlags.INSTANCE.put("CLOUD_USER", SampleAccount.USER);
    FeatureFlags.INSTANCE.put("CLOUD_PASSWORD", SampleAccount.PASSWORD);
    runCloud(CloudRPCProtocol.CloudMethod.auth);
    runCloud(CloudRPCProtocol.CloudMethod.getDevices);
    ActivitySceneSettings settings = Robolectric.buildActivity(ActivitySceneSettings.class).setup().get();
    // Choosing the cloud device "Home (MAC)" makes the editor list that account's actions. The
    // wait then expects three of them.
    settings.fragment.onEvent(ActionListener.CallbackEvent.cloudDevice, "Home (" + SampleAccount.MAC + ")");
    idleUntil(() -> settings.fragment.sceneActions.size() == 3);
    DeviceControlDialog dialog = pickCloud(settings, "Ceiling light");
    dialog.contentView.findViewById(R.id.on).performClick();
    dialog.getDialog().cancel();
    dialog = pickCloud(settings, "Wall lamp");
    ((CircularSeekBar) dialog.contentView.findViewById(R.id.brightness)).setProgress(4);
    dialog.getDialog().cancel();
    Scene made = saveCloud(settings, "Night");
    // describe shows only the first key and value of each action. Wall lamp's dial progress 4
    // becomes brightness=40, as on the box.
    assertEquals("[Ceiling light on=1, Wall lamp brightness=40]", describe(made));

    ActivityScenes scenes = Robolectric.buildActivity(ActivityScenes.class).setup().get();
    ListView list = scenes.findViewById(R.id.scenesList);
    // Waits until the scene list holds two rows before looking up the scene's position in it.
    idleUntil(() -> list.getCount() == 2);
    int position = position(list, made);
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    ActivitySceneSettings edit = startNext(scenes);
    idleUntil(() -> edit.fragment.sceneActions.size() == 3);
    Scene edited = saveCloud(edit, "Late night");
    // Editing must keep the scene's sceneId and its actions, and change only the label.
    assertEquals(made.sceneId, edited.sceneId);
    assertEquals(describe(made), describe(edited));

    // Copied into a local that is never reassigned, so the lambda below can use it.
    int at = position;
    // Waits until the list has reloaded and the row at the same position holds the edited scene's
    // key.
    idleUntil(() -> list.getCount() == 2 && scenes.sceneAt(at).key.equals(edited.key));
    list.getOnItemLongClickListener().onItemLongClick(list, null, at, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idle();
    // The delete starts a cloud call, which is run here before the table is checked.
    runCloud(nextStarted(CloudRPCProtocol.class));
    assertFalse(SceneTable.existsByServerId(edited.key));
  }

  private ActivitySceneSettings open(Scene scene) throws Exception {
    Intent intent = new Intent(app, ActivitySceneSettings.class);
    if (scene != null) intent.putExtra("scene", scene);
    // A new scene is reached through the app's own screens, while an existing one is opened with
    // the scene passed as the "scene" extra.
    ActivitySceneSettings settings = scene == null ? addFromMainScreen() : Robolectric.buildActivity(ActivitySceneSettings.class, intent).setup().get();
    idle();
    if (scene == null) {
      settings.fragment.onEvent(ActionListener.CallbackEvent.elanList, "127.0.0.1:" + house.box.port());
    }
    // The editor is ready once it lists the seven devices of the house.
    idleUntil(() -> settings.fragment.devices.size() == 7);
    return settings;
  }

  /** The app started on a tablet, its scene page, the page's button to the scene list, and the list's add button. */
  private ActivitySceneSettings addFromMainScreen() throws Exception {
    Activity main = startNext(Robolectric.buildActivity(ActivityAppLoading.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get());
    main.findViewById(R.id.sceneBtn).performClick();
    idleFor(100);
    main.findViewById(R.id.pageAction).performClick();
    ActivityScenes scenes = startNext(main);
    scenes.findViewById(R.id.addScene).performClick();
    return startNext(scenes);
  }

  /** The scene list, and a press on the scene's row there, which runs it on its eLAN. */
  private static ListView run(Scene scene) throws Exception {
    ActivityScenes scenes = Robolectric.buildActivity(ActivityScenes.class).setup().get();
    ListView list = scenes.findViewById(R.id.scenesList);
    // Waits for two rows so that position() finds the scene rather than falling back to row 0.
    idleUntil(() -> list.getCount() == 2);
    list.performItemClick(null, position(list, scene), 0);
    return list;
  }

  /**
   * Scans every row and returns the last index whose scene key matches, or 0 when none does. The
   * list's context must be an ActivityScenes.
   */
  private static int position(ListView list, Scene scene) {
    ActivityScenes scenes = (ActivityScenes) list.getContext();
    int position = 0;
    for (int i = 0; i < list.getCount(); i++) {
      if (scenes.sceneAt(i).key.equals(scene.key)) position = i;
    }
    return position;
  }

  /** A finger put on the dial where the given progress lies, and lifted. */
  private static void drag(CircularSeekBar dial, int progress) {
    // The touch angle is arcStart plus the progress's share of mMax times the sweep, and the
    // double cast keeps that share from being cut to 0 by integer division. For example, with an
    // arc starting at 50° and sweeping 260°, half of mMax lands at 50 + 130 = 180°.
    double angle = Math.toRadians(dial.arcStart() + (double) progress / dial.mMax * dial.mSweepAngle);
    // The point lies on the circle of mRadius around the arc rectangle's centre. Screen y grows
    // downward, so angles run clockwise.
    float x = dial.mArcRect.centerX() + dial.mRadius * (float) Math.cos(angle);
    float y = dial.mArcRect.centerY() + dial.mRadius * (float) Math.sin(angle);
    // A press and a release at the same point, with no move between them, set the dial to that
    // point's value.
    dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
  }

  /**
   * Finds the device's index in fragment.devices and clicks that child of group 0. With no match,
   * no click is made, and the lookup returns whatever "dialogScene" fragment is present, possibly
   * null.
   */
  private DeviceControlDialog pick(ActivitySceneSettings settings, String deviceId) throws Exception {
    SceneSettingsFragment fragment = settings.fragment;
    for (int i = 0; i < fragment.devices.size(); i++) {
      if (fragment.devices.get(i).deviceId.equals(deviceId)) fragment.onChildClick(fragment.sceneList, null, 0, i, 0);
    }
    idle();
    return (DeviceControlDialog) settings.getSupportFragmentManager().findFragmentByTag("dialogScene");
  }

  /** The device's action dialog opened from the scene editor, one of its controls pressed, and the dialog closed. */
  private void press(ActivitySceneSettings settings, String deviceId, int control) throws Exception {
    DeviceControlDialog dialog = pick(settings, deviceId);
    dialog.contentView.findViewById(control).performClick();
    dialog.getDialog().cancel();
  }

  /** Names the scene, saves it, and lets the app load the eLAN's scenes again, as it does after a save. */
  private Scene save(ActivitySceneSettings settings, String name) throws Exception {
    ((EditText) settings.fragment.getView().findViewById(R.id.addSceneNameEdit)).setText(name);
    // Drains queued requests so that the first one queued after the click below is the reload the
    // save starts.
    while (nextRequest() != null) {
    }
    settings.fragment.getView().findViewById(R.id.add).performClick();
    // A one-element array lets the lambda hand the request it found back to this method.
    Intent[] reload = new Intent[1];
    idleUntil(() -> (reload[0] = nextRequest()) != null);
    runRequest(reload[0]);
    idle();
    // A successful save continues to ActivityScenes.
    assertEquals(ActivityScenes.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    // Looks among the non-cloud rows for the first scene with the given label. If there is none,
    // the AssertionError below ends the test.
    for (Scene scene : SceneTable.listByCloud(false)) {
      if (scene.label.equals(name)) return scene;
    }
    throw new AssertionError("scene " + name + " not on the eLAN");
  }

  private DeviceControlDialog pickCloud(ActivitySceneSettings settings, String name) {
    SceneSettingsFragment fragment = settings.fragment;
    for (int i = 0; i < fragment.sceneActions.size(); i++) {
      // Cloud actions follow the house's devices among the children of group 0, so their child
      // position is offset by devices.size().
      if (fragment.sceneActions.get(i).name.equals(name)) fragment.onChildClick(fragment.sceneList, null, 0, fragment.devices.size() + i, 0);
    }
    idle();
    return (DeviceControlDialog) settings.getSupportFragmentManager().findFragmentByTag("dialogScene");
  }

  /** Names the scene, saves it through the cloud, and loads the cloud's scenes again as the app does on signing in. */
  private Scene saveCloud(ActivitySceneSettings settings, String name) {
    ((EditText) settings.fragment.getView().findViewById(R.id.addSceneNameEdit)).setText(name);
    settings.fragment.getView().findViewById(R.id.add).performClick();
    // Runs the cloud call the save started. getDevices then reloads the account's scenes into
    // SceneTable.
    runCloud(nextStarted(CloudRPCProtocol.class));
    idle();
    assertEquals(ActivityScenes.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    runCloud(CloudRPCProtocol.CloudMethod.getDevices);
    for (Scene scene : SceneTable.listByCloud(true)) {
      if (scene.label.equals(name)) return scene;
    }
    throw new AssertionError("scene " + name + " not on the cloud");
  }

  /**
   * Writes each action set's name with its first key and value only, for example "[Ceiling light
   * on=1, Wall lamp brightness=40]".
   */
  private static String describe(Scene scene) {
    StringBuilder text = new StringBuilder();
    for (ActionSet set : scene.actions) {
      text.append(text.length() == 0 ? "[" : ", ").append(set.name).append(' ').append(set.keys[0]).append('=').append(set.values[0]);
    }
    return text.append(']').toString();
  }
}
