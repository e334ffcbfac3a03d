package com.dorvenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorvenix.activity.MainActivity;
import com.dorvenix.activity.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Base of the app's tests: the game server stand-in on this machine, and the launch as Android does it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GameServer server;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = GameServer.start(0);
        }
        Constants.baseUrl = server.baseUrl();
        if (Boolean.getBoolean("showLog")) {
            ShadowLog.stream = System.out;
        }
    }

    /** Runs the main looper (and lets background threads work) until cond holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the app from the launcher with permissions granted and returns the game screen it opens. */
    public static ActivityController<MainActivity> launchGame() {
        grantPermissions();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        final Intent[] next = new Intent[1];
        waitFor("MainActivity to be started", () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            while (i != null && next[0] == null) {
                if (MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
                i = shadowOf(app()).getNextStartedActivity();
            }
            return next[0] != null;
        });
        // The splash has finished itself: it goes as Android takes it down, once the game is up.
        splash.pause();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        splash.stop().destroy();
        return game;
    }
}
