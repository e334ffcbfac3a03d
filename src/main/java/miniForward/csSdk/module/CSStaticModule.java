/*
 * Posts the page's request for the mini-game tip onto the main looper, so MainActivity.showTipWeb
 * runs on the UI thread and the bridge call returns at once.
 */
package miniForward.csSdk.module;

import android.os.Handler;
import android.os.Looper;

import com.dorvenix.activity.MainActivity;

/**
 * The page's calls for the mini-game tip (window.MyBridge.CSStaticModule.*).
 */
public class CSStaticModule {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showTipWeb() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.showTipWeb();
            }
        });
    }
}
