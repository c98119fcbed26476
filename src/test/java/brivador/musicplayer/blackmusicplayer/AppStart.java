package brivador.musicplayer.blackmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import testutil.BoundService;
import testutil.TestMediaStore;

/**
 * Starts the app in its host as Android does (Robolectric stands for Android): the manifest's
 * MyApplication first, then the launcher SplashMainActivity, and prints the screen it reaches.
 * What the device gives is set up as the system would: a (test) MediaStore provider and the
 * binding of BlackPlayerService, which Robolectric does not make by itself.
 * Run by the README's start command: {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Launches the splash screen and starts the screen it opens; returns that screen. */
    public static Activity launch() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        BlackPlayerService service = BoundService.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashMainActivity.class);
        SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class, launcher).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        // Offline or with no config server, the HTTP client retries for some seconds first.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash screen opened no screen");
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity reached = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Reached screen: " + reached.getClass().getSimpleName());
        return reached;
    }

    @Test
    public void start() throws Exception {
        launch();
    }
}
