/*
 * Two tests of the launch chain from launcher intent to SplashActivity to MainActivity. One checks
 * that the game page loaded is the test server's base URL plus game.html. The other winds
 * MainApp's private backgroundTime back by three minutes through reflection, then checks that the
 * return relaunches through the splash and that stopping the old screen starts no service.
 */
package com.dorvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.dorvenix.activity.MainActivity;
import com.dorvenix.activity.SplashActivity;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.x5Web.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The launch, and the README's start command: launcher intent -> SplashActivity -> MainActivity. */
public class LaunchTest extends AppTest {
    @Test
    public void launcherIntentOpensTheGamePage() {
        System.out.println("== screen: SplashActivity, from the launcher intent (server " + server.baseUrl() + ")");
        MainActivity game = launchGame().get();
        FrameLayout container = game.findViewById(R.id.gameContainer);
        CustomWebView web = (CustomWebView) container.getChildAt(0);
        String page = shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
        System.out.println("== screen: MainActivity, game page " + page);
        assertEquals(server.baseUrl() + "game.html", page);
    }

    @Test
    public void threeMinutesAwayRelaunchesFromTheSplash() throws Exception {
        ActivityController<MainActivity> game = launchGame();
        game.pause().stop();
        // backgroundTime is private, so it is read and written by reflection as a double.
        Field away = MainApp.class.getDeclaredField("backgroundTime");
        away.setAccessible(true);
        // Subtracting 3 * 60 * 1000 = 180000 makes the app look three minutes away.
        away.setDouble(app(), away.getDouble(app()) - 3 * 60 * 1000);
        // Restarting the paused screen runs the away-time check, which finishes it and starts the
        // splash.
        game.restart();
        waitFor("the relaunch", () -> game.get().isFinishing());
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash is up before the old screen stops: the app stays in front (no background music).
        while (shadowOf(app()).getNextStartedService() != null) {
        }
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        game.stop();
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
