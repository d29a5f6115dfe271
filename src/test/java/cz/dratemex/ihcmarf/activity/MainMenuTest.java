/*
 * Checks the main screen's menu controls on two layouts: each pair of tests runs once with the
 * default qualifiers and once with TABLET. Before each test, the House rule starts an ElanBox,
 * stores it as the eLAN in use and installs it, and the Cloud rule starts a cloud server.
 * historyShopHelpAndExit follows the launch intent through ActivityAppLoading to the main screen
 * and presses each menu button in turn. signOutBy signs in, presses a sign-out control and checks
 * that the server dropped the key. next and shown first move the looper clock on by 100 ms, so
 * that delayed starts and dialogs have appeared.
 */
package cz.dratemex.ihcmarf.activity;

import static cz.dratemex.ihcmarf.TestSupport.find;
import static cz.dratemex.ihcmarf.TestSupport.idle;
import static cz.dratemex.ihcmarf.TestSupport.idleFor;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runCloud;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's menu words (history, shop, help, sign-out, exit) and the tablet's cloud box, pressed on the phone and the tablet. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainMenuTest {

  /**
   * Resource qualifiers for a 720dp smallest-width, 1280×800dp landscape screen, which select the
   * tablet layouts.
   */
  private static final String TABLET = "sw720dp-w1280dp-h800dp-land";

  /**
   * Gives each test a box with the sample house, stored and installed before the test body runs.
   */
  @Rule
  public final TestSupport.House house = new TestSupport.House();
  @Rule
  public final TestSupport.Cloud cloud = new TestSupport.Cloud();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void phoneMenuOpensHistoryShopHelpAndExit() throws Exception {
    historyShopHelpAndExit();
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletMenuOpensHistoryShopHelpAndExit() throws Exception {
    historyShopHelpAndExit();
  }

  @Test
  public void phoneSignOutEndsTheCloudKey() throws Exception {
    signOutBy(R.id.signInOutBtn);
  }

  @Test
  @Config(qualifiers = TABLET)
  public void tabletCloudBoxSignsOutWhileSignedIn() throws Exception {
    signOutBy(R.id.controlBoxRight);
  }

  private void historyShopHelpAndExit() throws Exception {
    // Starting with the package's launch intent takes the normal start path, through the loading
    // screen to the main screen.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity main = next(Robolectric.buildActivity(ActivityAppLoading.class, launch).setup().get());
    idleUntil(100, () -> find(main.getWindow().getDecorView(), "Ceiling light") != null);

    main.findViewById(R.id.historyBtn).performClick();
    // Each press starts an activity; next builds it, and its class shows which screen the button
    // opened.
    assertEquals(ActivityHistory.class, next(main).getClass());
    main.findViewById(R.id.eshopBtn).performClick();
    assertEquals(ActivityEshop.class, next(main).getClass());
    main.findViewById(R.id.helpBtn).performClick();
    // The help dialog must be showing and hold the full help text.
    assertNotNull(find(shown().getWindow().getDecorView(), app.getString(R.string.help_text)));
    main.findViewById(R.id.exitBtn).performClick();
    Dialog confirm = shown();
    assertNotNull(find(confirm.getWindow().getDecorView(), app.getString(R.string.confirm_exit_dialog_title)));
    ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling lets the positive button's handler run before the finish is checked.
    idle();
    assertTrue(main.isFinishing());
  }

  /** Signs in on the cloud's form, opens the main screen it leads to and presses the given view there. */
  private void signOutBy(int button) throws Exception {
    ActivityAppLoginForm signIn = Robolectric.buildActivity(ActivityAppLoginForm.class).setup().get();
    signIn.userField.setText(SampleAccount.USER);
    signIn.passwordField.setText(SampleAccount.PASSWORD);
    signIn.findViewById(R.id.signIn).performClick();
    runCloudCalls();
    Activity main = next(signIn);
    // A key held on the server's account proves that the sign-in took effect before the sign-out
    // is tried.
    assertTrue(cloud.server.account(SampleAccount.USER).has("key"));

    // On the phone this is the sign-in/out button; on the tablet it is the cloud box.
    main.findViewById(button).performClick();
    // The press opens the sign-in form, whose sign-out calls runCloudCalls then runs.
    ActivityAppLoginForm form = (ActivityAppLoginForm) next(main);
    runCloudCalls();

    assertTrue(form.signedOut);
    assertFalse(cloud.server.account(SampleAccount.USER).has("key"));
    assertFalse(FeatureFlags.INSTANCE.getBoolean("CLOUD_CONNECTED"));
  }

  /**
   * Works like draining a queue: nextStarted drops any non-cloud services it passes, and each
   * cloud call may start more, which the loop picks up in turn.
   */
  private static void runCloudCalls() {
    idle();
    Intent call;
    while ((call = nextStarted(CloudRPCProtocol.class)) != null) {
      runCloud(call);
      idle();
    }
  }

  private static Activity next(Activity from) throws Exception {
    // Moving the clock on by 100 ms runs work that was posted with a short delay before the
    // started activity is read.
    idleFor(100);
    return startNext(from);
  }

  private static Dialog shown() {
    idleFor(100);
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The latest dialog must still be showing, so a dialog that was dismissed or never shown fails
    // here.
    assertTrue(dialog.isShowing());
    return dialog;
  }
}
