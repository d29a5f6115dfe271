package app.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import app.device.listener.ActionListener;
import app.loader.ElanContract;
import app.loader.SceneTable;
import app.model.Device3;
import app.model.Scene;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import elan.ElanBox;
import elan.SampleHouse;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scenes made, edited, run and deleted through the scene screens against the eLAN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneSettingsTest {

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
    app.getSharedPreferences("pref_updates", Context.MODE_PRIVATE).edit()
        .putString(elan.fwType, "3.2.1").putLong("pref_update_checked", System.currentTimeMillis()).commit();
    run(new Intent(app, RequestService.class).putExtra("requestType", RequestService.RequestType.install));
  }

  @After
  public void tearDown() {
    box.stop();
  }

  @Test
  public void sceneIsMadeEditedRunAndDeleted() throws Exception {
    ActivitySceneSettings settings = open(null);
    DeviceControlDialog dialog = pick(settings, SampleHouse.SWITCH);
    dialog.contentView.findViewById(R.id.on).performClick();
    dialog.getDialog().cancel();
    dialog = pick(settings, SampleHouse.DIMMER);
    ((CircularSeekBar) dialog.contentView.findViewById(R.id.brightness)).setProgress(4);
    dialog.getDialog().cancel();
    Scene made = save(settings, "Night");

    save(open(made), "Late night");
    assertEquals("Late night", SceneTable.getByServerId(made.key).label);

    ActivityScenes scenes = Robolectric.buildActivity(ActivityScenes.class).setup().get();
    ListView list = scenes.findViewById(R.id.scenesList);
    idleUntil(() -> list.getCount() == 2);
    int position = 0;
    for (int i = 0; i < list.getCount(); i++) {
      if (scenes.sceneAt(i).key.equals(made.key)) position = i;
    }
    list.performItemClick(null, position, 0);
    idleUntil(() -> box.state(SampleHouse.SWITCH).getBoolean("on") && box.state(SampleHouse.DIMMER).getInt("brightness") == 40);

    list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idleUntil(() -> !SceneTable.existsByServerId(made.key));
    run(new Intent(app, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration)
        .putExtra("url", "http://127.0.0.1:" + box.port() + "/api/scenes"));
    assertFalse(SceneTable.existsByServerId(made.key));
  }

  @Test
  public void sceneWithoutNameIsRefused() throws Exception {
    ActivitySceneSettings settings = open(null);
    pick(settings, SampleHouse.SWITCH).getDialog().cancel();
    settings.fragment.E().findViewById(R.id.add).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app.getString(R.string.nameError), ShadowToast.getTextOfLatestToast());
    assertNull(settings.getSupportFragmentManager().findFragmentByTag("waitDialog"));
  }

  private ActivitySceneSettings open(Scene scene) throws Exception {
    Intent intent = new Intent(app, ActivitySceneSettings.class);
    if (scene != null) intent.putExtra("scene", scene);
    ActivitySceneSettings settings = Robolectric.buildActivity(ActivitySceneSettings.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    if (scene == null) {
      settings.fragment.onEvent(ActionListener.CallbackEvent.elanList, "127.0.0.1:" + box.port());
    }
    idleUntil(() -> settings.fragment.devices.size() == 5);
    return settings;
  }

  private DeviceControlDialog pick(ActivitySceneSettings settings, String deviceId) throws Exception {
    SceneSettingsFragment fragment = settings.fragment;
    for (int i = 0; i < fragment.devices.size(); i++) {
      if (fragment.devices.get(i).deviceId.equals(deviceId)) fragment.onChildClick(fragment.sceneList, null, 0, i, 0);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return (DeviceControlDialog) settings.getSupportFragmentManager().findFragmentByTag("dialogScene");
  }

  /** Names the scene, saves it, and lets the app load the eLAN's scenes again, as it does after a save. */
  private Scene save(ActivitySceneSettings settings, String name) throws Exception {
    ((EditText) settings.fragment.E().findViewById(R.id.addSceneNameEdit)).setText(name);
    while (nextRequest() != null) {
    }
    settings.fragment.E().findViewById(R.id.add).performClick();
    Intent[] reload = new Intent[1];
    idleUntil(() -> (reload[0] = nextRequest()) != null);
    run(reload[0]);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ActivityScenes.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    for (Scene scene : SceneTable.listByCloud(false)) {
      if (scene.label.equals(name)) return scene;
    }
    throw new AssertionError("scene " + name + " not on the eLAN");
  }

  private Intent nextRequest() {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (RequestService.class.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra("url")) return intent;
    }
    return null;
  }

  private void run(Intent intent) {
    Robolectric.buildIntentService(RequestService.class, intent).create().get().onHandleIntent(intent);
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
