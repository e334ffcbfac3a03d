// Stand-in for the MS ad SDK's reward video (not served): loadAd() fails when the SDK has no app id
// or the position id is blank, else the ad loads; showAd() shows a blank view, then closes.
package com.meishu.sdk.core.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.meishu.sdk.core.AdSdk;

public class RewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final RewardAdListener listener;
    private boolean loaded;

    public RewardVideoAd(Activity activity, String posId, RewardAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(AdSdk.appId) || posId == null || posId.trim().isEmpty()) {
                listener.onAdError("no appId or empty posId: " + posId);
                return;
            }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public void showAd() {
        if (!loaded || activity == null) {
            handler.post(() -> listener.onAdError("ad not ready"));
            return;
        }
        loaded = false;
        View view = new View(activity);
        view.setOnClickListener(v -> listener.onAdClicked());
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        handler.post(listener::onAdExposure);
        handler.postDelayed(listener::onReward, 1000);
        handler.postDelayed(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onAdClosed();
        }, 1500);
    }
}
