package cz.dratemex.ihcmarf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import cz.dratemex.ihcmarf.common.Application;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android does: its Application, then the launcher activity, which opens the login choice on a first start. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

  @Test
  public void launcherShowsFirstScreen() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    assertTrue(context instanceof Application);
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity loading = Robolectric.buildActivity(ActivityAppLoading.class, launch).setup().get();
    assertFalse(loading.isFinishing());
    Intent next = shadowOf(loading).getNextStartedActivity();
    assertEquals(ActivityAppLogin.class.getName(), next.getComponent().getClassName());
    Activity first = Robolectric.buildActivity(ActivityAppLogin.class, next).setup().get();
    StringBuilder texts = new StringBuilder();
    collectTexts(first.getWindow().getDecorView(), texts);
    System.out.println("First screen (" + first.getClass().getSimpleName() + "):" + texts);
    assertTrue(texts.length() > 0);
    screenshot(first, "target/first-screen.png");
  }

  @Test
  public void loginChoiceBackKeyEndsTheApp() {
    ActivityAppLogin login = Robolectric.buildActivity(ActivityAppLogin.class).setup().get();
    login.onBackPressed();
    Intent exit = shadowOf(login).getNextStartedActivity();
    assertEquals(ActivityAppLoading.class.getName(), exit.getComponent().getClassName());
    assertTrue(Robolectric.buildActivity(ActivityAppLoading.class, exit).create().get().isFinishing());
  }

  static void collectTexts(View view, StringBuilder out) {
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
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
