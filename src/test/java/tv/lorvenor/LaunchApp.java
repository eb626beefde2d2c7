/*
 * Boots the app under Robolectric the way the platform would: it takes the Application, creates
 * every content provider listed in the package info, optionally logs a phone number in through
 * AuthManager, then resolves and starts the launcher activity. The main looper is advanced against
 * real time so that asynchronous work can settle. Each activity the shown one started is then
 * built in turn until none is pending. The last screen's decor view is printed as an indented tree
 * and drawn into a PNG. A logged-in start must end on the home activity, and a logged-out one must
 * show the tv_facebook view.
 */
package tv.lorvenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import tv.lorvenor.standin.server.LorvenorServer;

/**
 * Starts the program as Android would: the Application, the manifest's providers, then the launcher activity. Prints
 * the view tree of the screen it reaches and writes a PNG screenshot. Run: mvn -q test -Dtest=LaunchApp
 * [-Dlaunch.seconds=3] [-Dlaunch.screenshot=target/screenshots/launch.png] [-Dlaunch.session=81200000001]
 * (launch.session: first logs that phone number in through the app's own login, so the start finds a saved session)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  /** The server stand-in (stubs/tv/lorvenor/standin/server) runs before the Application starts. */
  @BeforeClass
  public static void startServer() {
    System.out.println("server stand-in: " + LorvenorServer.start());
  }

  @Test
  public void launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    LorvenorServer.start();
    System.out.println("application: " + app.getClass().getName());
    // GET_PROVIDERS fills pkg.providers, and GET_META_DATA adds each provider's meta-data, so
    // create(p) receives the full ProviderInfo from the manifest.
    PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
    // providers is null when the manifest declares none, so the loop is skipped.
    if (pkg.providers != null) {
      for (ProviderInfo p : pkg.providers) {
        // Each provider class is loaded by its manifest name and created with its own
        // ProviderInfo, so it is attached with its authority; asSubclass throws ClassCastException
        // for a name that is not a ContentProvider.
        Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
      }
    }
    // launch.session is optional; when it is null the login step is skipped and the final check
    // looks for login choices instead of home.
    String phone = System.getProperty("launch.session");
    if (phone != null) {
      tv.athena.auth.api.AuthManager.sendSmsCode(62, phone);
      // One 20-second deadline covers both the wait for the code and the wait for the login below.
      long end = System.currentTimeMillis() + 20000L;
      // The server records sent codes under "0062" followed by the number, matching the 62 passed
      // to sendSmsCode. The loop polls that record and runs 20 ms of main-looper work each round.
      while (LorvenorServer.get().accounts().smsCode("0062" + phone) == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      }
      // The code is read from the server's record, not from any screen; if the wait above timed
      // out, the lookup can still be null here.
      tv.athena.auth.api.AuthManager.verifySmsCode(62, phone, LorvenorServer.get().accounts().smsCode("0062" + phone));
      while (!tv.athena.auth.api.AccountManager.isLoggedIn() && System.currentTimeMillis() < end) {
        // The sleep gives background threads real time, and idleFor runs the main-looper tasks
        // their callbacks posted; isLoggedIn can change only through both.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      }
      // A login that has not finished by the deadline stops the run here, before any activity
      // starts.
      if (!tv.athena.auth.api.AccountManager.isLoggedIn()) throw new AssertionError("stopped: the SMS login of " + phone + " did not log in");
      System.out.println("session: " + tv.athena.auth.api.AccountManager.getUserId());
    }
    // setPackage restricts resolution to this app's own launcher activity.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
    if (info == null) {
      throw new AssertionError("stopped: the manifest declares no launcher activity");
    }
    // The intent is made explicit so the activity receives the same intent a launcher would
    // deliver.
    main.setClassName(app, info.activityInfo.name);
    Activity first = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
        .setup().get();
    // launch.seconds defaults to 3: for example, 3 gives 3000 ms of wall time, and each 10 ms
    // pause also advances the looper by 50 ms.
    long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 3L);
    while (System.currentTimeMillis() < end) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    Activity shown = first;
    Intent next;
    // getNextStartedActivity removes the intent it returns, so each hop consumes one start. An
    // intent without a component ends the walk. For example, splash starting a login activity that
    // starts nothing else ends on the login activity.
    while ((next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null) {
      System.out.println("started: " + next.getComponent().getClassName());
      shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
          .setup().get();
      // Each followed screen gets only 500 ms of looper time, with no wall-clock wait.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
    System.out.println("screen: " + shown.getClass().getName());
    // The decor view is used so that both the printed tree and the screenshot include the window's
    // own frame around the content.
    View root = shown.getWindow().getDecorView();
    print(root, "");
    File png = new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"));
    png.getParentFile().mkdirs();
    // createBitmap throws on a zero width or height, so a view that was never laid out yields a
    // 1x1 image instead.
    Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + png.getAbsolutePath());
    // Logged out the start ends on the login choices; with a saved session on home.
    if (phone != null && !shown.getClass().getName().equals("tv.lorvenor.homeui.home.LorvenorHomeActivity")) {
      throw new AssertionError("stopped: the saved session did not open home but " + shown.getClass().getName());
    }
    // The id is looked up by name at run time, and it is only checked when no session was
    // requested; isShown also requires every ancestor to be visible.
    View choices = root.findViewById(shown.getResources().getIdentifier("tv_facebook", "id", shown.getPackageName()));
    if (phone == null && (choices == null || !choices.isShown())) {
      throw new AssertionError("stopped: " + shown.getClass().getName() + " shows no login choices");
    }
  }

  private static void print(View v, String indent) {
    // INVISIBLE and GONE views are skipped together with their whole subtrees, so the printout
    // lists only what can be seen.
    if (v.getVisibility() != View.VISIBLE) return;
    // A view without an id (NO_ID is -1) prints no name.
    String name = v.getResources() != null && v.getId() > 0 ? idName(v) : "";
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + name + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      // Each level of depth adds two spaces of indent.
      for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
    }
  }

  private static String idName(View v) {
    try {
      return " #" + v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return "";
    }
  }
}
