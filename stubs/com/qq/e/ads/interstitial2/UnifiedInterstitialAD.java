// Stand-in for GDT's interstitial (not served): loadAD() fails when the SDK has no app id or the
// position id is blank, else the ad arrives; show() puts a blank view over the activity, then closes.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.managers.GDTAdSdk;

public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(GDTAdSdk.appId) || posId == null || posId.trim().isEmpty()) {
                listener.onNoAD(new AdError(5004, "no appId or empty posId: " + posId));
                return;
            }
            loaded = true;
            listener.onADReceive();
        });
    }

    public void show() {
        if (!loaded || activity == null) {
            handler.post(() -> listener.onNoAD(new AdError(4014, "ad not ready")));
            return;
        }
        loaded = false;
        View view = new View(activity);
        view.setOnClickListener(v -> listener.onADClicked());
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        handler.post(listener::onADOpened);
        handler.postDelayed(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onADClosed();
        }, 1000);
    }
}
