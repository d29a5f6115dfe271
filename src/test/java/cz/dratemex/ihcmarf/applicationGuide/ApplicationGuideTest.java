/*
 * Drives the first-run guide against an ElanBox server that is started from the SampleHouse data
 * before each test and stopped after it. The steps are clicks on real views, each followed by one
 * of the TestSupport idle helpers. Where the app starts a service, the test takes the started
 * intent and runs it by hand, because Robolectric records started services but does not run them.
 * The long test walks from the login choice to the main screen, adding an eLAN, a room, a device
 * and a scene, then checks that each reached the local tables. The other tests cover a refused
 * password, deleting a stored eLAN and pairing an eLAN with the cloud account.
 */
package cz.dratemex.ihcmarf.applicationGuide;

import static cz.dratemex.ihcmarf.TestSupport.find;
import static cz.dratemex.ihcmarf.TestSupport.idle;
import static cz.dratemex.ihcmarf.TestSupport.idleFor;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static cz.dratemex.ihcmarf.TestSupport.storeElan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.base.DeviceEditorFragment;
import app.device.listener.ActionListener;
import app.base.RoomEditorFragment;
import app.elan.ui.AddElanFragment;
import app.elan.ui.DetailFragment;
import app.elan.ui.EditorFragment;
import app.elan.ui.ModeFragment;
import app.guide.ElementsFragment;
import app.guide.RoomFragment;
import app.loader.CursorMapper;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.loader.SceneTable;
import app.model.Device3;
import app.model.Room;
import app.model.Scene;
import app.prefs.FeatureFlags;
import app.ui.control.DeviceControlDialog;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLogin;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.SearchService;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;

import cloud.SampleAccount;

import elan.ElanBox;
import elan.SampleHouse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first-run guide and its eLAN list against the eLAN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationGuideTest {

  /**
   * The server for the current test; setUp replaces it before every test and tearDown stops it.
   */
  private ElanBox box;
  /**
   * Robolectric's application, used here for preferences, system services, strings and recorded
   * broadcasts.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // Each test gets a fresh server built from the sample house, so changes made on the box by one
    // test are gone in the next.
    box = ElanBox.start(SampleHouse.json());
    // Points pref_update_host at the loopback address and this box's port. commit writes
    // synchronously, so the value is stored before setUp returns and the first activity is built.
    app.getSharedPreferences("pref_updates", Context.MODE_PRIVATE).edit()
        .putString("pref_update_host", "127.0.0.1:" + box.port()).commit();
  }

  @After
  public void tearDown() {
    // Stops the box so that its port and threads do not outlive the test.
    box.stop();
  }

  @Test
  public void guideFromLoginChoiceToMainScreen() throws Exception {
    // The login choice screen, fully set up; clicking signIn starts the guide, and startNext
    // returns the activity that click started.
    ActivityAppLogin choice = Robolectric.buildActivity(ActivityAppLogin.class).setup().get();
    choice.findViewById(R.id.signIn).performClick();
    ActivityApplicationGuide guide = startNext(choice);

    // Gives the shadowed Wi-Fi manager a loopback address with an all-ones netmask, a network of
    // just that one host. It is set before SearchService is created so the service sees it.
    DhcpInfo loopback = new DhcpInfo();
    loopback.ipAddress = 0x0100007f;
    loopback.netmask = 0xffffffff;
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(loopback);
    // started() first asserts that the guide already asked for SearchService; the service is then
    // built with that intent and its command is run once.
    ServiceController<SearchService> search = Robolectric.buildService(SearchService.class, started(SearchService.class)).create().startCommand(0, 1);
    // Waits until the static SearchService.devices list holds at least one find, then destroys the
    // service so its work stops before the guide goes on.
    idleUntil(() -> !SearchService.devices.isEmpty());
    search.destroy();

    // These two clicks must leave ModeFragment in the content area, or the cast below fails.
    click(guide, R.id.leftButton);
    click(guide, R.id.rightButton);
    ModeFragment mode = (ModeFragment) shown(guide);
    // Waits until the mode screen lists exactly one found box, then picks row 0, which opens the
    // eLAN editor.
    idleUntil(() -> mode.found.size() == 1);
    ((ListView) mode.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
    idle();
    // With a null ip only the name, user and password are typed; the address and port fields stay
    // as they were after the found box was picked.
    enterLogin((EditorFragment) shown(guide), null, SampleHouse.PASSWORD);
    // A successful login on the box replaces the editor with the detail screen.
    idleUntil(() -> shown(guide) instanceof DetailFragment);

    // Next on the detail screen starts RequestService; the test runs that request and then waits
    // for the flipper to reach child 2.
    shown(guide).getView().findViewById(R.id.next).performClick();
    runRequest(started(RequestService.class));
    idleUntil(() -> guide.viewFlipper.getDisplayedChild() == 2);

    // The left button on this page opens the room editor; the saved room brings back RoomFragment.
    click(guide, R.id.leftButton);
    save((RoomEditorFragment) shown(guide), "Kitchen");
    idleUntil(() -> shown(guide) instanceof RoomFragment);
    click(guide, R.id.rightButton);
    click(guide, R.id.leftButton);
    ((EditText) shown(guide).getView().findViewById(R.id.address)).setText("70010");
    save((DeviceEditorFragment) shown(guide), "Garden light");
    idleUntil(() -> shown(guide) instanceof ElementsFragment);

    // Right, then left, opens the scene settings as a separate activity, whose intent goes to
    // makeScene.
    click(guide, R.id.rightButton);
    click(guide, R.id.leftButton);
    makeScene(shadowOf(guide).getNextStartedActivity(), "Morning");

    // Clicks right until the flipper shows its last child, so the loop holds however many pages
    // the guide has.
    while (guide.viewFlipper.getDisplayedChild() < guide.viewFlipper.getChildCount() - 1) {
      click(guide, R.id.rightButton);
    }
    // Advances 4000 ms of scheduler time so work the last page scheduled can run before the next
    // started activity is checked.
    idleFor(4000);
    assertEquals(ActivityMain.class, startNext(guide).getClass());
    // Runs the RequestService request that opening the main screen started.
    runRequest(started(RequestService.class));
    assertNotNull(DeviceTable.getByName("Garden light"));
    boolean morning = false;
    for (Scene scene : SceneTable.listByCloud(false)) {
      // |= keeps the flag true once any scene carries the label; the loop never stops early.
      morning |= scene.label.equals("Morning");
    }
    assertTrue(morning);
    boolean kitchen = false;
    for (Room room : CursorMapper.getAll()) {
      kitchen |= room.label.equals("Kitchen");
    }
    assertTrue(kitchen);
  }

  @Test
  public void elanWithWrongPasswordIsRefused() throws Exception {
    // Built directly, without going through the login choice screen.
    ActivityApplicationGuide guide = Robolectric.buildActivity(ActivityApplicationGuide.class).setup().get();
    // Two left clicks must reach the eLAN editor, since the next line casts the shown fragment to
    // EditorFragment.
    click(guide, R.id.leftButton);
    click(guide, R.id.leftButton);
    // Here the ip is given, so the editor points at the box's port with a password the box
    // refuses.
    enterLogin((EditorFragment) shown(guide), "127.0.0.1", "wrong");
    // Waits for the elanUnauthorized toast; no eLAN row may have been saved.
    idleUntil(() -> app.getString(R.string.elanUnauthorized).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, ElanContract.getCount());
  }

  @Test
  public void elanIsDeleted() throws Exception {
    // An eLAN record pointing at the box is saved before the guide opens, so the detail list has a
    // row at position 0.
    Device3 elan = new Device3();
    elan.name = "Home";
    elan.ip = "127.0.0.1";
    elan.port = box.port();
    ElanContract.saveElan(elan);
    ActivityApplicationGuide guide = Robolectric.buildActivity(ActivityApplicationGuide.class).setup().get();
    guide.openDetailFragment();
    idle();
    ListView list = shown(guide).getView().findViewById(android.R.id.list);
    // The list is measured and laid out by hand at 480x800 so that it creates child views; without
    // a layout pass getChildAt(0) returns null.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    // A long click on the row opens a confirmation dialog, and its positive button confirms the
    // deletion.
    list.getChildAt(0).findViewById(R.id.relativeLayout).performLongClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0, ElanContract.getCount());
  }

  /**
   * NATIVE graphics give views real measured sizes, which the height check on the save button
   * needs.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void elanTakenIntoUseIsPairedWithTheCloudAccount() throws Exception {
    // Stores the box with the house login and installs its data, then marks the cloud as connected
    // before the guide opens.
    storeElan(box.port(), SampleHouse.USER, SampleHouse.PASSWORD);
    install();
    FeatureFlags.INSTANCE.put("CLOUD_CONNECTED", true);
    ActivityApplicationGuide guide = Robolectric.buildActivity(ActivityApplicationGuide.class).setup().get();
    guide.openDetailFragment();
    idle();
    ListView list = shown(guide).getView().findViewById(android.R.id.list);
    // the eLAN in use is taken out of use, then into use again, which pairs it with the cloud account
    for (int i = 0; i < 2; i++) {
      // Measured and laid out again on each pass, because the first click can rebuild the list's
      // rows.
      list.measure(0, 0);
      list.layout(0, 0, 480, 800);
      list.getChildAt(0).findViewById(R.id.container).performClick();
      idle();
    }
    // The pairing form is found by its fragment tag, addElan.
    AddElanFragment pairing = (AddElanFragment) guide.getSupportFragmentManager().findFragmentByTag("addElan");
    pairing.usernameField.setText(SampleAccount.USER);
    pairing.passwordField.setText(SampleAccount.PASSWORD);
    View save = pairing.getView().findViewById(R.id.save);
    // The save button must be at least 48 dp tall: its pixel height is compared with 48 times the
    // display density, for example 96 px at density 2.0.
    assertTrue(save.getHeight() >= 48 * app.getResources().getDisplayMetrics().density);
    save.performClick();
    // Waits until saving has set timeoutRunnable; only after that is the websocket service
    // started.
    idleUntil(() -> pairing.timeoutRunnable != null);

    // The save must have started WebSocketService; it is built with that intent and run once.
    ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class, started(WebSocketService.class)).create().startCommand(0, 1);
    try {
      // Searches the latest dialog's views for the cloudElanConnected text; finally destroys the
      // socket service even when the wait fails.
      idleUntil(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.cloudElanConnected)) != null);
    } finally {
      socket.destroy();
    }
  }

  /** The scene screen that the guide opened: one switch turned on, named and saved on the eLAN. */
  private void makeScene(Intent intent, String name) throws Exception {
    // The guide must have marked the scene screen's intent with fromGuide set to true.
    assertTrue(intent.getBooleanExtra("fromGuide", false));
    ActivitySceneSettings settings = Robolectric.buildActivity(ActivitySceneSettings.class, intent).setup().get();
    idle();
    // Hands the fragment the elanList event with the box's address, after which it loads the
    // devices the test waits for.
    settings.fragment.onEvent(ActionListener.CallbackEvent.elanList, "127.0.0.1:" + box.port());
    idleUntil(() -> settings.fragment.devices.size() > 0);
    // Clicks the child of group 0 at the index where devices holds SampleHouse.SWITCH, so the list
    // and the devices field must share one order.
    for (int i = 0; i < settings.fragment.devices.size(); i++) {
      if (settings.fragment.devices.get(i).deviceId.equals(SampleHouse.SWITCH)) settings.fragment.onChildClick(settings.fragment.sceneList, null, 0, i, 0);
    }
    idle();
    // The control dialog that the click opened, found by its tag, dialogScene.
    DeviceControlDialog dialog = (DeviceControlDialog) settings.getSupportFragmentManager().findFragmentByTag("dialogScene");
    // Turns the switch on in the dialog, then cancels the dialog to close it.
    dialog.contentView.findViewById(R.id.on).performClick();
    dialog.getDialog().cancel();
    ((EditText) settings.fragment.getView().findViewById(R.id.addSceneNameEdit)).setText(name);
    // Saving from the guide starts a service; the one-element array lets the lambda keep the
    // intent it found.
    settings.fragment.getView().findViewById(R.id.saveFromGuide).performClick();
    Intent[] reload = new Intent[1];
    idleUntil(() -> (reload[0] = shadowOf(app).getNextStartedService()) != null);
    // Runs that request, then the screen must start ActivityScenes.
    runRequest(reload[0]);
    idle();
    assertEquals(ActivityScenes.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Fills the eLAN editor and saves. The name is always Home and the user always SampleHouse.USER;
   * address and port are typed only when ip is not null, the port being the box's.
   */
  private void enterLogin(EditorFragment editor, String ip, String password) {
    View view = editor.getView();
    ((EditText) view.findViewById(R.id.ipName)).setText("Home");
    if (ip != null) {
      ((EditText) view.findViewById(R.id.ipAddress)).setText(ip);
      ((EditText) view.findViewById(R.id.ipPort)).setText(String.valueOf(box.port()));
    }
    ((EditText) view.findViewById(R.id.username)).setText(SampleHouse.USER);
    ((EditText) view.findViewById(R.id.password)).setText(password);
    view.findViewById(R.id.save).performClick();
  }

  /**
   * Takes any support Fragment so that both the room and the device editor can use it; both have
   * name and save views.
   */
  private static void save(android.support.v4.app.Fragment editor, String name) {
    ((EditText) editor.getView().findViewById(R.id.name)).setText(name);
    editor.getView().findViewById(R.id.save).performClick();
  }

  /**
   * The fragment now in fragmentContent, or null when none is there.
   */
  private static android.support.v4.app.Fragment shown(ActivityApplicationGuide guide) {
    return guide.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
  }

  /**
   * Idles after the click so that posted work, such as a fragment change, is done before the next
   * step.
   */
  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  /**
   * Asserts that the service was started, naming it in the failure message, and returns its
   * intent.
   */
  private static Intent started(Class<?> service) {
    Intent intent = nextStarted(service);
    assertNotNull(service.getName() + " not started", intent);
    return intent;
  }
}
