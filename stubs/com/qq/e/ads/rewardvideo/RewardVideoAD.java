// Stand-in for GDT's reward video (not served): loadAD() fails when the SDK has no app id or the
// position id is blank, else the ad loads; showAD() shows a blank view over the activity, then closes.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.managers.GDTAdSdk;

public class RewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(GDTAdSdk.appId) || posId == null || posId.trim().isEmpty()) {
                listener.onError(new AdError(5004, "no appId or empty posId: " + posId));
                return;
            }
            loaded = true;
            listener.onADLoad();
        });
    }

    public void showAD() {
        if (!loaded || activity == null) {
            handler.post(() -> listener.onError(new AdError(4014, "ad not ready")));
            return;
        }
        loaded = false;
        View view = new View(activity);
        view.setOnClickListener(v -> listener.onADClick());
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        handler.post(listener::onADShow);
        handler.postDelayed(listener::onReward, 1000);
        handler.postDelayed(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onADClose();
        }, 1500);
    }
}
