// Stand-in for the MH ad SDK's reward video (not served): loads when made (fails when the SDK has
// no app id or the position id is blank), shows a blank view over the activity, then closes.
package com.myhayo.dsp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.myhayo.dsp.listener.RewardAdListener;

import org.json.JSONException;
import org.json.JSONObject;
import com.myhayo.dsp.manager.MhAdManagerHolder;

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
        handler.post(() -> {
            if (TextUtils.isEmpty(MhAdManagerHolder.appId) || posId == null || posId.trim().isEmpty()) {
                listener.onAdFailed("no appId or empty posId: " + posId);
                return;
            }
            loaded = true;
            listener.onAdReady();
            listener.onVideoCached();
        });
    }

    public void showRewardVideo() {
        if (!loaded || activity == null) {
            handler.post(() -> listener.onAdFailed("ad not ready"));
            return;
        }
        loaded = false;
        View view = new View(activity);
        view.setOnClickListener(v -> listener.onAdClick());
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        handler.post(listener::onAdShow);
        handler.postDelayed(() -> {
            listener.onAdVideoComplete();
            listener.onAdFinish();
        }, 1000);
        handler.postDelayed(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onAdClose();
        }, 1500);
    }

    /** The position that served the ad and its platform (1: MH's own). */
    public JSONObject getConfig() throws JSONException {
        return new JSONObject().put("posId", posId).put("plat", 1);
    }
}
