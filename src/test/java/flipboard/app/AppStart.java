package flipboard.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

import flipboard.activities.LaunchActivity;
import flipboard.gui.FLTextIntf;
import flipboard.stubserver.StubServer;

/**
 * The start command (README): runs the local content server, points the app's own server_baseurl
 * setting at it, launches the manifest's launcher activity under Robolectric, follows the activities
 * that it starts, prints each screen's visible texts and saves a PNG of each screen under target/.
 * It only does the host's part; the app does the rest. Not part of the test suite.
 * Like a device, the host has a fixed ANDROID_ID (-Dstart.androidId), set before the app is created;
 * Robolectric has none, and the app would then take a new random one on every start.
 * It also has a device's memory (2 GB): Robolectric reports none, which the app takes for a device too slow to run it.
 * -Dstart.firstRunDone=true starts with the preference state that finishing first run leaves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    @Test
    public void start() throws Exception {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, System.getProperty("start.androidId", "0123456789abcdef"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2L << 30;
        shadowOf(Shadow.newInstanceOf(ActivityManager.class)).setMemoryInfo(memory);   // Robolectric keeps it for every ActivityManager
        flipboard.gui.section.ReadSectionTest.loadNativeTables();   // before the app's download threads decode images natively
        StubServer server = new StubServer(0).start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            SharedPreferences.Editor prefs = app.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                    .putString("server_baseurl", server.getBaseUrl())
                    .putString("adserver_baseurl", server.getBaseUrl())
                    .putString("issuetracker_baseurl", server.getBaseUrl());
            if (Boolean.getBoolean("start.firstRunDone")) {
                prefs.putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false);
            }
            prefs.commit();
            Intent next = new Intent(app, LaunchActivity.class);
            for (int screen = 1; next != null && screen <= 5; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                settle(Integer.getInteger("start.seconds", 5));
                show(screen, activity);
                next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    System.out.println("(started outside the app: " + next + ")");
                    next = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the app's background work and the main thread run for a while. */
    private static void settle(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== Screen " + screen + ": " + activity.getClass().getName());
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png + ")");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView || view instanceof FLTextIntf) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : ((FLTextIntf) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
