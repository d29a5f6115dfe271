package cz.dratemex.ihcmarf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.cloud.FirmwareUtils;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.FeatureFlags;

import cloud.CloudServer;
import cloud.SampleAccount;

import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.RequestService;

import elan.ElanBox;
import elan.SampleHouse;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The plumbing that the Robolectric tests share: the main looper, the stand-ins, started services and activities. */
public final class TestSupport {

  private TestSupport() {
  }

  public static void idle() {
    // Runs every task already due, without moving the looper clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  public static void idleUntil(Callable<Boolean> done) throws Exception {
    idleUntil(0, done);
  }

  /** Runs the main looper (its clock moved on by stepMillis a round, if any) while the stand-ins answer, until done; 10 s at most. */
  public static void idleUntil(long stepMillis, Callable<Boolean> done) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      if (stepMillis > 0) idleFor(stepMillis); else idle();
      Thread.sleep(20);
    }
  }

  /** The eLAN in use as the user enters it, at 127.0.0.1; its firmware counts as freshly checked. */
  public static void storeElan(int port, String user, String password) {
    // Fields as the user would enter them; fwType also keys the firmware preference below.
    Device3 elan = new Device3();
    elan.name = "Home";
    elan.ip = "127.0.0.1";
    elan.port = port;
    elan.username = user;
    elan.password = password;
    elan.fwType = "ELAN-RF-BLACK";
    elan.selected = true;
    ElanContract.saveElan(elan);
    // Saved first, then marked selected, so that install() loads this eLAN.
    ElanContract.updateSelected(elan);
    firmwareChecked(elan.fwType);
  }

  /** A firmware version stored and checked just now, so that FirmwareUtils asks its fixed address for nothing. */
  public static void firmwareChecked(String fwType) {
    // Version under the firmware type key, and the check time set to now, so that the check counts
    // as fresh.
    FirmwareUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString(fwType, "3.2.1")
        .putLong("pref_update_checked", System.currentTimeMillis()).commit();
  }

  /** Loads the selected eLAN's devices, rooms and scenes as the app does. */
  public static void install() {
    runRequest(new Intent(RuntimeEnvironment.getApplication(), RequestService.class)
        .putExtra("requestType", RequestService.RequestType.install));
  }

  public static void runRequest(Intent intent) {
    // Called directly on the test thread, so the request has finished when this returns; Android
    // would run it on a worker thread.
    Robolectric.buildIntentService(RequestService.class, intent).create().get().onHandleIntent(intent);
  }

  /** The next started service that is wanted; the ones before it are dropped. Null if none. */
  public static Intent nextStarted(Predicate<Intent> wanted) {
    Intent intent;
    // Each intent returned is removed from the list, so skipped ones are gone for later calls too.
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      if (wanted.test(intent)) return intent;
    }
    return null;
  }

  public static Intent nextStarted(Class<?> service) {
    // Only explicit intents are expected here; one without a component would throw.
    return nextStarted(intent -> service.getName().equals(intent.getComponent().getClassName()));
  }

  /** The next RequestService call of a URL on the eLAN (what a websocket message or a save starts). */
  public static Intent nextRequest() {
    // The "url" extra tells URL calls apart from install and other requests.
    return nextStarted(intent -> RequestService.class.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra("url"));
  }

  /** The activity that the given one started, set up. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T startNext(Activity from) throws Exception {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertNotNull(next);
    // The caller's T must match the started class, or the cast fails where the result is used.
    return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
  }

  /** The text view below the given view that shows the text; null if none. */
  public static View find(View view, String text) {
    // Whole, exact text; the first match in depth-first order wins, and hidden views match too,
    // unlike in collectTexts.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The items of a list as text. */
  public static String[] lines(ListView list) {
    String[] lines = new String[list.getAdapter().getCount()];
    // A null item becomes "null", any other item its toString().
    for (int i = 0; i < lines.length; i++) lines[i] = String.valueOf(list.getAdapter().getItem(i));
    return lines;
  }

  /** The cloud stand-in with the sample account, trusted and named by the app's cloud hosts. */
  public static CloudServer startCloud() throws Exception {
    CloudServer cloud = CloudServer.start(SampleAccount.json());
    cloud.trustOnThisMachine();
    FeatureFlags.INSTANCE.put("CLOUD_HOST", cloud.host());
    FeatureFlags.INSTANCE.put("CLOUD_WSS_HOST", cloud.wssHost());
    return cloud;
  }

  /** The eLAN stand-in with the sample house, stored as the eLAN in use and installed; stopped after the test. */
  public static class House extends ExternalResource {
    public ElanBox box;

    @Override
    protected void before() throws Throwable {
      box = ElanBox.start(SampleHouse.json());
      // Runs before the eLAN is stored and installed, so that the first load sees what it adds.
      prepare(box);
      storeElan(box.port(), SampleHouse.USER, SampleHouse.PASSWORD);
      install();
    }

    /** What the box holds before the app first loads it. */
    protected void prepare(ElanBox box) throws Exception {
    }

    @Override
    protected void after() {
      box.stop();
    }
  }

  /** The cloud stand-in of startCloud, stopped after the test. */
  public static class Cloud extends ExternalResource {
    public CloudServer server;

    @Override
    protected void before() throws Throwable {
      server = startCloud();
    }

    @Override
    protected void after() {
      server.stop();
    }
  }

  public static void runCloud(CloudRPCProtocol.CloudMethod method) {
    // The extra's key is the one CloudRPCProtocol reads for the method to call.
    runCloud(new Intent(RuntimeEnvironment.getApplication(), CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", method));
  }

  public static void runCloud(Intent intent) {
    Robolectric.buildIntentService(CloudRPCProtocol.class, intent).create().get().onHandleIntent(intent);
  }
}
