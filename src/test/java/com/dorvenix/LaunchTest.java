package com.dorvenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.dorvenix.activity.MainActivity;
import com.dorvenix.awllx.R;
import com.dorvenix.x5Web.CustomWebView;

import org.junit.Test;

/** The launch job, and the README's start command: launcher intent -> SplashActivity -> MainActivity. */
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
}
