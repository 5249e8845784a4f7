package tended.tended;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.BackendStandIn;
import tended.tended.application.TendedApplication;

/**
 * The app's start (README): boots TendedApplication and the manifest's launcher activity under
 * Robolectric, with the backend stand-in on loopback, prints what the screen shows and saves it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    try {
      backend = TestHost.start(8080); // the port that the app's page URLs name
    } catch (java.io.IOException portTaken) {
      backend = TestHost.start(0);
    }
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void launcherScreenShowsItsSignInChoices() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof TendedApplication);
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
    View root = controller.get().getWindow().getDecorView();

    List<String> shown = new ArrayList<>();
    collect(root, shown);
    System.out.println("Screen " + launcher.getSimpleName() + ":");
    for (String line : shown) System.out.println("  " + line);
    save(root, new File("target/start-screen.png"));

    String all = String.join("\n", shown);
    for (int id : new int[] {R.string.login_with_google, R.string.login_with_facebook, R.string.login_with_email,
        R.string.sign_up}) {
      assertTrue(all.contains(controller.get().getString(id)));
    }
  }

  /** Visible texts, in layout order; buttons are marked with their enabled state. */
  static void collect(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      String text = ((TextView) view).getText().toString();
      out.add(view.isClickable() ? "[" + text + "]" + (view.isEnabled() ? "" : " (disabled)") : text);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
  }

  static void save(View root, File file) {
    try {
      Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
          Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Saved " + file);
    } catch (Throwable cannotDraw) {
      System.out.println("No picture on this machine: " + cannotDraw);
    }
  }
}
