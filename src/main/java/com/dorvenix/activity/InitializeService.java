package com.dorvenix.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorvenix.adSdk.AdManager;

/**
 * 广告SDK初始化服务：启动后初始化各平台广告，完成后自行停止
 */
public class InitializeService extends Service {
    private static final String TAG = "InitializeService";

    public void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "initAdSdk");
        // initAdSdk posts its work to the main thread itself, so the service can stop right away.
        AdManager.initAdSdk();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
