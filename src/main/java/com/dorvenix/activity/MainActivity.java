/*
 * Hosts the game in a CustomWebView that loads PcSdkData.gameUrl into gameContainer and then
 * injects the JsBridge after each page load. onCreate starts a 15-second network-warning toast
 * timer. That timer is cancelled either when the page finishes or when hideLoading runs, and
 * hideLoading also removes the loading layout and triggers AdManager.initAd. Static fields hold
 * the activity, containers, screen size and timer so that static helpers such as hideLoading and
 * initNative can reach them, which means they need onCreate to have run first.
 */
package com.dorvenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvenix.BaseActivity;
import com.dorvenix.Constants;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.ttad.TTADNative;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.data.PcSdkData;
import com.dorvenix.report.AppReport;
import com.dorvenix.utils.DateUtil;
import com.dorvenix.utils.LogUtil;
import com.dorvenix.x5Web.CustomWebView;
import com.dorvenix.x5Web.PromptResultImpl;
import com.dorvenix.x5Web.interfaces.PromptResultCallback;
import com.dorvenix.x5Web.jsbridge.JsBridge;
import com.dorvenix.x5Web.module.ListenerModule;
import com.myhayo.dsp.widget.AdViewContainer;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import miniForward.csSdk.view.TipWebDialog;

import recommend.RecommendedDialog;

public class MainActivity extends BaseActivity {
    private final String TAG = "MainActivity";
    /**
     * Assigned in onCreate; initNative adds its ad view to this activity.
     */
    private static Activity mActivity;
    private CustomWebView gameWebView;
    public static FrameLayout mExpressContainer;
    public static FrameLayout bannerLayout;
    private static FrameLayout webContainer;
    private static RelativeLayout loadingBgView;
    private JsBridge jsBridge;
    private boolean isResume = false;
    /**
     * Starts at construction time, so a back press within 2 s of the activity being created exits
     * at once without the toast.
     */
    private long exitTime = System.currentTimeMillis();
    /**
     * Seconds before the network-warning toast; 15 gives a 15000 ms delay.
     */
    private int recLen = 15;
    /**
     * Static so that the static hideLoading can cancel the same pending runnable.
     */
    private static Handler handler;
    private static Runnable runnable;


    public static String url = "";
    public static AdViewContainer frameLayout;
    public static int widthPixels;
    public static int heightPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_game);
        setCurrentActivity(MainActivity.this);

        // If this launch came from the launcher while the app already has a task (this is not the
        // root), finishing returns the user to the existing task instead of stacking a second
        // game.
        if (!isTaskRoot() && getIntent() != null) {
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        AppReport.report("conversion","mainGameActivity");

        // The stored width and height are later used by initNative to position the ad container.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        jsBridge = JsBridge.loadModule();

        Log.e(TAG,"pcGame show  : " + DateUtil.getDataForm());
        webContainer = findViewById(R.id.gameContainer);
        loadingBgView = findViewById(R.id.loadingLayout);
        bannerLayout = findViewById(R.id.bannerLayout);
        mExpressContainer = findViewById(R.id.nativeContainer);

        // The timer starts before loading begins, so the toast appears after 15 s unless
        // onPageFinished or hideLoading removes it first.
        startTimer();

        initGameView();
        Log.e(TAG,  " pcGame initTTSdk  : " + DateUtil.getDataForm());
        AdManager.initTTSdk();
        Log.e(TAG,  " pcGame initTTSdk 222  : " + DateUtil.getDataForm());
        AdManager.showSplashAd();
        Log.e(TAG,  " pcGame showSplashAd  : " + DateUtil.getDataForm());
    }

    public static void showTipWeb(){
        new TipWebDialog(BaseActivity.getCurrentActivity()).showDialog();
    }

    /**
     * Relies on onCreate having assigned loadingBgView. It cancels the warning timer and only then
     * starts the regular ads.
     */
    public static void hideLoading() {
        LogUtil.d(" pcGame hideLoading  : " + DateUtil.getDataForm());
        loadingBgView.setVisibility(View.GONE);

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        AdManager.initAd();
    }


    private void initGameView() {
        Log.e("PcSdkData.gameUrl ",PcSdkData.gameUrl);
        Log.e("PcSdkData.miniGameUrl =", PcSdkData.miniGameUrl);
        // On the first entry with an empty URL, isReLoad is false, so it is set to true and the
        // app relaunches. On a later empty entry in the same process, the method returns without
        // creating a WebView and the loading layout stays visible.
        if (PcSdkData.gameUrl == null || PcSdkData.gameUrl.equals("")) {
            // 没有游戏地址时重启一次应用
            if (Constants.isReLoad) {
                return;
            }
            Constants.isReLoad = true;
            Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(MainApp.appContext.getPackageName());
            // NEW_TASK together with CLEAR_TASK discards the current task so the relaunch starts
            // fresh; finish closes this instance.
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
            finish();
            return;
        }
        // Remote WebView debugging is enabled only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        gameWebView = null;
        // Clears any previous view so only one game WebView sits in the container.
        webContainer.removeAllViews();
        gameWebView = new CustomWebView(MainApp.appContext);
        webContainer.addView(gameWebView);
        gameWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Runs on every finished page load, so each loaded page gets the bridge script.
                jsBridge.injectJs(gameWebView);
                // This only cancels the warning toast; the loading layout is hidden by
                // hideLoading, not here.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                ListenerModule.javaToJS(gameWebView, "miniGame");
                LogUtil.d(" gameWebView   onPageFinished " + DateUtil.getDataForm());
                AppReport.report("conversion","loadingGameUrlFinish");
                AppReport.loadingGameUrlFinishReport();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d(" gameWebView   onPageStarted " + DateUtil.getDataForm());
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }
        });
        // JavaScript prompt calls from the page are routed to jsBridge, which answers through the
        // supplied result object.
        gameWebView.setPromptResult(new PromptResultCallback() {
            @Override
            public void onResult(String value, PromptResultImpl result) {
                jsBridge.callJsPrompt(value, result);
            }
        });

        AppReport.report("conversion","loadingGameUrl");
        gameWebView.loadUrl(PcSdkData.gameUrl);
    }

    public static void initNative() {
        frameLayout = new AdViewContainer(BaseActivity.getCurrentActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Integer division happens first: with heightPixels 1000, 1000/3 is 333, times 2 is 666,
        // minus 40 gives a top margin of 626.
        params.setMargins(100, heightPixels / 3 * 2 - 40, 0, 0);
        // The container is created on the current activity but added to mActivity.
        mActivity.addContentView(frameLayout, params);
    }

    @Override
    protected void onPause() {
        // Resetting the flag makes the next onResume call hideBottomUIMenu again.
        isResume = false;
        if (gameWebView != null) {
            ListenerModule.onPause(gameWebView, 666);
        }
        //友盟计数
        MobclickAgent.onPause(this);
        Log.d("MainActivity", "onPause方法正在执行");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-registers this activity as the current one on every resume, not only in onCreate.
        setCurrentActivity(MainActivity.this);
        if (!isResume) {
            isResume = true;
            hideBottomUIMenu();
        }
        if (gameWebView != null) {
            gameWebView.webOnResume();
            ListenerModule.onResume(gameWebView, "hello");
        }
        //友盟计数
        MobclickAgent.onResume(this);
        Log.d("MainActivity", "onResume方法正在执行");
        // The recommendation list is refreshed only once its adapter exists.
        if (RecommendedDialog.recListAdapter != null) {
            RecommendedDialog.updateItem();
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (jsBridge != null) {
            jsBridge.release();
        }
        if (gameWebView != null) {
            gameWebView.destroy();
        }
        // The shared TT ad object is destroyed together with this screen.
        if (TTADNative.mTTAd != null) {
            TTADNative.mTTAd.destroy();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press shows the toast and records the time. A second press within 2000 ms
        // finishes the activity and kills the process, which also clears static state such as
        // Constants.isReLoad. Both presses are consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void startTimer() {
        handler = new Handler();
        // 通过匿名内部类创建一个新的Runnable, 表示任务
        runnable = new Runnable() {
            @Override
            public void run() {
                // Shows only if neither onPageFinished nor hideLoading removed the runnable in
                // time.
                Toast.makeText(MainApp.appContext, "请检查网络！稍后重试", Toast.LENGTH_SHORT).show();
            }
        };
        handler.postDelayed(runnable, recLen * 1000);
    }
}
