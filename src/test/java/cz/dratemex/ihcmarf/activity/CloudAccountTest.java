/*
 * Drives the cloud sign-in form end to end. Each test builds ActivityAppLoginForm, fills its
 * fields and clicks. runServices then runs the CloudRPCProtocol intents the form started on the
 * test thread, so the cloud server's answers, and any calls those answers start, have landed
 * before the assertions. Results are read in three places: the app's stored contracts and feature
 * flags, the toast and started activity, and the server's own account records.
 */
package cz.dratemex.ihcmarf.activity;

import static cz.dratemex.ihcmarf.TestSupport.find;
import static cz.dratemex.ihcmarf.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.loader.CloudDeviceContract;
import app.loader.CloudRoomDeviceContract;
import app.prefs.FeatureFlags;

import cloud.SampleAccount;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.TestSupport;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Signing in, registering and signing out through ActivityAppLoginForm against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudAccountTest {

  /**
   * The rule starts a fresh cloud server with the sample account before each test, points the
   * app's cloud host flags at it, and stops it afterwards.
   */
  @Rule
  public final TestSupport.Cloud cloud = new TestSupport.Cloud();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void goodCredentialsStoreTheCloudDevicesAndOpenTheMainScreen() throws Exception {
    // signIn has already run every cloud call by the time it returns, so the stored data can be
    // checked straight away.
    ActivityAppLoginForm form = signIn(SampleAccount.USER, SampleAccount.PASSWORD);

    // The sample account's box is stored as the first cloud device, and its 3 room devices are
    // stored under its MAC.
    assertEquals(SampleAccount.MAC, CloudDeviceContract.getAll().get(0).mac);
    assertEquals(3, CloudRoomDeviceContract.getByMac(SampleAccount.MAC).size());
    assertTrue(FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED"));
    // startNext asserts that the form started an activity, so a sign-in that opened nothing fails
    // here.
    ActivityMain main = TestSupport.startNext(form);
    // The main screen fills its rooms later, so the looper clock moves on 100 ms a round until the
    // "Ceiling light" label shows, for 10 s at most.
    TestSupport.idleUntil(100, () -> find(main.getWindow().getDecorView(), "Ceiling light") != null);
    assertNotNull(find(main.getWindow().getDecorView(), "Wall lamp"));
    // "21" and ",5" are looked for as two separate views, since find matches only a TextView's
    // whole text exactly.
    assertNotNull(find(main.getWindow().getDecorView(), "21"));
    assertNotNull(find(main.getWindow().getDecorView(), ",5"));
  }

  @Test
  public void wrongPasswordShowsBadCredentials() {
    ActivityAppLoginForm form = signIn(SampleAccount.USER, "Wrong-pass1");

    assertEquals(app.getString(R.string.cloudBadCredentials), ShadowToast.getTextOfLatestToast());
    assertFalse(FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED"));
    assertNull(shadowOf(form).getNextStartedActivity());
  }

  @Test
  public void emptyNameIsRefusedBeforeAnyCall() {
    // With an empty name the auth key flag stays at the empty string, and no screen is opened.
    ActivityAppLoginForm form = signIn("", SampleAccount.PASSWORD);

    assertEquals(app.getString(R.string.fillName), ShadowToast.getTextOfLatestToast());
    assertEquals("", FeatureFlags.INSTANCE.getString("CLOUD_AUTHKEY"));
    assertNull(shadowOf(form).getNextStartedActivity());
  }

  @Test
  public void registrationWithTheMailedTokenSetsThePassword() throws Exception {
    // createAccount is clicked once before and once after the address is entered; the tokenMode
    // check after the calls run shows that the form moved on to token entry.
    ActivityAppLoginForm form = Robolectric.buildActivity(ActivityAppLoginForm.class).setup().get();
    form.findViewById(R.id.createAccount).performClick();
    form.userField.setText("new@example.invalid");
    form.findViewById(R.id.createAccount).performClick();
    runServices();
    assertTrue(form.tokenMode);

    form.passwordField.setText("New-pass1");
    // mailbox gives what the server sent to that address, which the form takes as the registration
    // token.
    form.tokenField.setText(cloud.server.mailbox("new@example.invalid"));
    form.findViewById(R.id.signIn).performClick();
    runServices();

    // The new password is read back from the server's account record, which shows that it arrived
    // there.
    assertEquals("New-pass1", cloud.server.account("new@example.invalid").getString("password"));
    assertFalse(form.tokenMode);
    assertEquals(app.getString(R.string.cloudRegistrationComplete), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void signOutEndsTheKey() throws Exception {
    signIn(SampleAccount.USER, SampleAccount.PASSWORD);

    // Opening the form with the "signout" extra starts the sign-out without any click.
    Robolectric.buildActivity(ActivityAppLoginForm.class, new Intent(app, ActivityAppLoginForm.class).putExtra("signout", true)).setup();
    runServices();

    assertFalse(cloud.server.account(SampleAccount.USER).has("key"));
    assertFalse(FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED"));
    assertEquals(app.getString(R.string.cloudSignedOut), ShadowToast.getTextOfLatestToast());
  }

  private ActivityAppLoginForm signIn(String user, String password) {
    ActivityAppLoginForm form = Robolectric.buildActivity(ActivityAppLoginForm.class).setup().get();
    form.userField.setText(user);
    form.passwordField.setText(password);
    form.findViewById(R.id.signIn).performClick();
    runServices();
    return form;
  }

  /** Runs the cloud calls that were started, and the ones that their answers start, as Android would one after another. */
  private void runServices() {
    // Idling first lets click handlers posted to the main looper start their services before the
    // queue is read.
    idle();
    Intent intent;
    // getNextStartedService removes each intent it returns, so the loop ends only when no calls
    // are left, including calls started by earlier answers.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      // Only cloud calls are run; any other started service is taken off the queue and dropped.
      if (CloudRPCProtocol.class.getName().equals(intent.getComponent().getClassName())) {
        // onHandleIntent is called directly, so each call finishes before the next one starts, in
        // the order they were started.
        Robolectric.buildIntentService(CloudRPCProtocol.class, intent).create().get().onHandleIntent(intent);
      }
      // Idling after each call lets what its answer posts (toasts, new service starts) happen
      // before the queue is read again.
      idle();
    }
  }
}
