/*
 * Starts the app process: it initializes the X5 web engine, reads the packaging channel,
 * configures the JS bridge, starts crash reporting and reports the game online. The X5 completion
 * callbacks share two static fields with the rest of the app: the isX5Init flag and a one-shot
 * x5InitCb. Two separate trackers watch foreground state. setAppOnForeground debounces a flag on a
 * main-thread handler and reports the seconds spent in the foreground. The lifecycle callbacks
 * count started activities, restart from the splash screen after long absences and flag splash
 * ads. initChannel must run before initBugly, because the crash strategy reads Constants.channel.
 */
package com.dorvenix.awllx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.Constants;
import com.dorvenix.activity.PlayerMusicService;
import com.dorvenix.activity.SplashActivity;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.awllx.wx.WXHelper;
import com.dorvenix.http.HttpApi;
import com.dorvenix.inter.X5InitCb;
import com.dorvenix.report.AppReport;
import com.dorvenix.utils.DateUtil;
import com.dorvenix.utils.LogUtil;
import com.dorvenix.x5Web.jsbridge.JsBridgeConfig;
import com.dorvenix.x5Web.module.ListenerModule;
import com.dorvenix.x5Web.module.NativeModule;
import com.bun.miitmdid.core.JLibrary;
import com.mcxiaoke.packer.helper.PackerNg;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

import miniForward.csSdk.module.CSStaticModule;

public class MainApp extends Application {
    /**
     * Assigned at the start of onCreate; initX5Web and initBugly dereference it, so both depend on
     * that assignment happening first.
     */
    public static Context appContext;
    public static boolean isX5Init;
    /**
     * Cleared right after it fires, so whichever X5 completion path arrives first consumes it and
     * the other path sees null.
     */
    public static X5InitCb x5InitCb;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: init");
        appContext = this;
        initX5Web();
        initChannel();
        registerJSBridge();
        initBugly();
        WXHelper.init();
        // Failures here are only printed, so startup continues without this library.
        try {
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpApi.getInstance().reportGameOnline();
        registerActivityLifecycleCallbacks();
    }


    /**
     * PackerNg reads the channel embedded in the package; a null or empty result becomes "test" so
     * later consumers never see an empty channel.
     */
    private void initChannel() {
        Constants.channel = PackerNg.getChannel(this);
        if (TextUtils.isEmpty(Constants.channel)) {
            Constants.channel = "test";
        }
        LogUtil.d(" Constants.channel " + Constants.channel);
    }

    public static void initX5Web() {
        Log.d("x5WebApp","initX5Web ");
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        //允许在非wifi情况下下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        // Marks X5 as initialized whether or not the kernel loaded; the boolean only chooses which
        // conversion event is reported.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("x5WebApp"," onViewInitFinished is " + b);
                Log.d("x5WebApp"," onViewInitFinished QbSdk.getTbsVersion " + QbSdk.getTbsVersion(appContext));
                isX5Init = true;
                if (b) {
                    AppReport.report("conversion", "X5InitSuccess");
                } else {
                    AppReport.report("conversion", "X5InitFail");
                }
                if (x5InitCb != null) {
                    x5InitCb.initCbFinished();
                    x5InitCb = null;
                }
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("x5WebApp"," onCoreInitFinished  ");
            }
        };

        QbSdk.initX5Environment(appContext.getApplicationContext(), cb);
        // A finished kernel download also counts as initialized and fires the pending callback;
        // the integer argument is only logged.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {

                Log.d("x5WebApp","onDownloadFinish -->"+"下载X5内核完成："+i);
                isX5Init = true;

                if (x5InitCb != null) {
                    x5InitCb.initCbFinished();
                    x5InitCb = null;
                }
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("x5WebApp","onInstallFinish -->"+"安装X5内核进度："+i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("x5WebApp","onDownloadProgress -->"+"下载X5内核进度："+i);
            }
        });
    }

    /**
     * Bound to the main looper, so setAppOnForeground can be called from any thread while the
     * check always runs on the UI thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());
    private void registerJSBridge() {
        // Registers three default modules under the "MyBridge" protocol, with bridge debug output
        // disabled.
        JsBridgeConfig.getSetting()
                .setProtocol("MyBridge")
                .registerDefaultModule(CSStaticModule.class, ListenerModule.class, NativeModule.class)
                .debugMode(false);
    }


    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        strategy.setAppChannel(Constants.channel);
        strategy.setAppVersion(HttpApi.ver);
        strategy.setAppPackageName("com.dorvenix.awllx");
        CrashReport.initCrashReport(appContext, Constants.bugly_ID, false, strategy);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files are loadable by every init step.
        MultiDex.install(base);
    }

    private static final String TAG = "MainApp";


    private static long mStartTime = 0;
    public static boolean mLastAppOnForeground =false;
    public static boolean mIsAppOnForegroundB;

    public static boolean mIsAppRunningB;

    /**
     * Acts only when the debounced flag differs from the last handled value. For example, going
     * foreground at 100 s stores mStartTime=100, and going background at 160 s reports an interval
     * of 60. The first change can only be to foreground, because mLastAppOnForeground starts
     * false.
     */
    public static Runnable appOnForegroundCheckRunnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("onlin:mIsAppOnForegroundB app是否在前台" + mIsAppOnForegroundB);
            System.out.println("onlin:mLastAppOnForeground 上一次app是否在前台" + mLastAppOnForeground);
            if (mIsAppOnForegroundB != mLastAppOnForeground) {
                if (mIsAppOnForegroundB) {
                    // 切入前台
                    mStartTime = System.currentTimeMillis()/1000;
                } else {
                    // 切到后台
                    long interval = (System.currentTimeMillis()/1000 - mStartTime);
                    LogUtil.d("onlin:mLastAppOnForeground reportOnline  "+  interval);
                    HttpApi.getInstance().gameReportOnline(interval);
                }
                mLastAppOnForeground = mIsAppOnForegroundB;
            }
        }
    };

    /**
     * Each call cancels the pending check and reposts it 1000 ms later. Toggles within a second
     * therefore collapse to the final value, and nothing is reported if that value equals the last
     * handled one.
     */
    public static void setAppOnForeground(boolean isAppOnForeground) {
        mIsAppOnForegroundB = isAppOnForeground;
        if(mHandler != null) {
            mHandler.removeCallbacks(appOnForegroundCheckRunnable);
            mHandler.postDelayed(appOnForegroundCheckRunnable, 1000);
        }
    }

    /**
     * 3 × 60 × 1000 = 180000, compared against differences of DateUtil.getTimeMillisInt values.
     */
    private int reStartDeltaTime = 3 * 60 *1000;//重新启动app 间隔时间  (3分钟)

    /**
     * A backgroundTime of 0 means the app has never gone to the background since launch.
     */
    private double foregroundTime = 0, backgroundTime = 0;
    /**
     * Counts switches to the background; from the second one on, the pause time is recorded and a
     * splash ad is flagged on return.
     */
    private int isPause = 0;
    /**
     * Activities started but not yet stopped; it reaches 0 only when every activity is stopped.
     */
    private int foregroundActivityCount = 0;

    public void  registerActivityLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {


            @Override
            public void onActivityStarted(Activity activity) {
                // A count of 0 means this start brings the app from nothing visible into view.
                if (foregroundActivityCount == 0) {
                    //程序切换到前台
                    foregroundTime = DateUtil.getTimeMillisInt();
                    if (backgroundTime > 0) {//表示曾经切换到后台
                        // For example, background at 1000000 and foreground at 1200000 give
                        // 200000, which is at least 180000 and so triggers a restart.
                        double deltaTime = foregroundTime - backgroundTime;
                        LogUtil.d("switch to foreground foreground  deltaTime  11: " + deltaTime);
                        // Reported on every return from the background, including returns that go
                        // on to restart.
                        HttpApi.getInstance().reportGameOnline();
                        if (deltaTime >= reStartDeltaTime) {//后台停留时间超过 reStartDeltaTime , 需要重新进入app
                            LogUtil.d("switch to foreground  deltaTime  : " + deltaTime);
                            // Re-stamped to now, so a later check measures from the restart
                            // instead of reusing the old background moment.
                            backgroundTime = DateUtil.getTimeMillisInt();
                            reStartApp();
                            // Still counted, so the old screen's stop leaves the count balanced.
                            foregroundActivityCount++;
                            return;
                        }
                        // Only when isPause is 2 or more, the same threshold under which
                        // onActivityStopped recorded the pause time.
                        if (isPause >= 2) {
                            AdManager.setShowSplashAd();
                        }
                    }

                }

                // The restart path counts its start itself before returning; every other start is
                // counted here whether or not it is the first.
                foregroundActivityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each stop undoes one start, so the start and stop calls must stay paired for the
                // zero check to mean background.
                foregroundActivityCount--;
                if (foregroundActivityCount == 0) {
                    backgroundTime = DateUtil.getTimeMillisInt();
                    LogUtil.d("switch to background   : " + backgroundTime);
                    // On entering the background, the HTTP runnable is stopped and the music
                    // service is started.
                    HttpApi.getInstance().stopRunnable();
                    Intent music = new Intent(appContext, PlayerMusicService.class);
                    startService(music);
                    isPause++;
                    if (isPause >= 2) {
                        AdManager.setPauseTime();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    /**
     * 重新启动app
     */
    private void reStartApp() {
        // Uses the calling thread's looper and runs 100 ms after the start callback returns. Both
        // calls act on whichever activity is current at run time: the splash screen is launched
        // and that activity is finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = new Intent(appContext.getApplicationContext(), SplashActivity.class);
                BaseActivity.getCurrentActivity().startActivity(launchIntent);
                BaseActivity.getCurrentActivity().finish();
            }
        }, 100);
    }
}
