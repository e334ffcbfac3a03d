package com.dorvenix;

import android.app.Activity;
import android.view.View;

import com.dorvenix.awllx.MainApp;

/**
 * Base of the app's screens: keeps the screen in front and tells MainApp whether the app is in the
 * foreground.
 */
public class BaseActivity extends Activity {
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApp.setAppOnForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApp.setAppOnForeground(false);
    }
}
