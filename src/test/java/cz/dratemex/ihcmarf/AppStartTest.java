/*
 * Boots the app under Robolectric with native graphics and follows the activity chain from
 * ActivityAppLoading through TestSupport.startNext. One test checks that a first start lands on
 * ActivityAppLogin. One starts a local test box with SampleHouse, stores its port and login, runs
 * the queued install request and waits for the main screen to show the house. One checks that Back
 * on the login choice ends through ActivityAppLoading. The helpers print the visible texts and
 * save PNG screenshots under target/.
 */
package cz.dratemex.ihcmarf;

import static cz.dratemex.ihcmarf.TestSupport.find;
import static cz.dratemex.ihcmarf.TestSupport.idleUntil;
import static cz.dratemex.ihcmarf.TestSupport.install;
import static cz.dratemex.ihcmarf.TestSupport.nextStarted;
import static cz.dratemex.ihcmarf.TestSupport.runRequest;
import static cz.dratemex.ihcmarf.TestSupport.startNext;
import static cz.dratemex.ihcmarf.TestSupport.storeElan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cz.dratemex.ihcmarf.activity.ActivityAppLoading;
import cz.dratemex.ihcmarf.activity.ActivityAppLogin;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihc_marf_us.R;
import elan.ElanBox;
import elan.SampleHouse;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: its Application, then the launcher activity, which opens the login
 * choice on a first start and the main screen once an eLAN is set up. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

  @Test
  public void launcherShowsFirstScreen() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The Application that Robolectric created must be the app's own class.
    assertTrue(context instanceof Application);
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity loading = Robolectric.buildActivity(ActivityAppLoading.class, launch).setup().get();
    // The loader must still be running here, since it hands on to the next screen instead of
    // ending.
    assertFalse(loading.isFinishing());
    Activity first = startNext(loading);
    assertEquals(ActivityAppLogin.class, first.getClass());
    StringBuilder texts = new StringBuilder();
    collectTexts(first.getWindow().getDecorView(), texts);
    System.out.println("First screen (" + first.getClass().getSimpleName() + "):" + texts);
    assertTrue(texts.length() > 0);
    // Writes to a path relative to the working directory, so target/ must already exist.
    screenshot(first, "target/first-screen.png");
  }

  /** The stand-in eLAN with its small house, set up as the guide leaves it; the main screen's install loads it again. */
  @Test
  public void startsOnTheStandInHouse() throws Exception {
    ElanBox box = ElanBox.start(SampleHouse.json());
    // The box is stopped in finally even when an assertion fails.
    try {
      storeElan(box.port(), SampleHouse.USER, SampleHouse.PASSWORD);
      install();
      Context context = RuntimeEnvironment.getApplication();
      Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      Activity main = startNext(Robolectric.buildActivity(ActivityAppLoading.class, launch).setup().get());
      assertEquals(ActivityMain.class, main.getClass());
      // Picks the started service intent whose requestType is install and runs it by hand, since
      // Robolectric does not run started services on its own.
      runRequest(nextStarted(intent -> intent.getSerializableExtra("requestType") == RequestService.RequestType.install));
      View screen = main.getWindow().getDecorView();
      // Waits until the loaded house puts a view with this text on screen.
      idleUntil(100, () -> find(screen, "Window blinds") != null);
      // The room pager shows the current room in actual and the next one to the right in
      // nextRight.
      assertEquals("LIVING ROOM", ((TextView) main.findViewById(R.id.actual)).getText().toString());
      assertEquals("BEDROOM", ((TextView) main.findViewById(R.id.nextRight)).getText().toString());
      assertNotNull(find(screen, "Ceiling light"));
      assertNotNull(find(screen, "LED strip"));
      StringBuilder texts = new StringBuilder();
      collectTexts(screen, texts);
      System.out.println("Main screen on the stand-in eLAN at 127.0.0.1:" + box.port() + ":" + texts);
      screenshot(main, "target/start-screen.png");
    } finally {
      box.stop();
    }
  }

  @Test
  public void loginChoiceBackKeyEndsTheApp() {
    ActivityAppLogin login = Robolectric.buildActivity(ActivityAppLogin.class).setup().get();
    login.onBackPressed();
    // Back starts ActivityAppLoading with an exit intent, and the loader finishes during create.
    Intent exit = shadowOf(login).getNextStartedActivity();
    assertEquals(ActivityAppLoading.class.getName(), exit.getComponent().getClassName());
    assertTrue(Robolectric.buildActivity(ActivityAppLoading.class, exit).create().get().isFinishing());
  }

  static void collectTexts(View view, StringBuilder out) {
    // Hidden subtrees are skipped, so only visible text is printed; INVISIBLE and GONE both count
    // as hidden.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(" [").append(((TextView) view).getText()).append(']');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  static void screenshot(Activity activity, String path) throws Exception {
    View root = activity.getWindow().getDecorView();
    // Needs a laid-out decor view: createBitmap throws when the width or height is 0.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      // PNG is lossless, so the quality of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
