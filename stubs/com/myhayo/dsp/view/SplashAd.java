// Stand-in for the MH ad SDK's splash ad (not served): loads when made (fails when the SDK has no
// app id or the position id is blank), shows a blank view in the container, then closes.
package com.myhayo.dsp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.myhayo.dsp.listener.SplashAdListener;
import com.myhayo.dsp.manager.MhAdManagerHolder;

public class SplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Activity activity, ViewGroup container, String posId, SplashAdListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(MhAdManagerHolder.appId) || posId == null || posId.trim().isEmpty()) {
                listener.onAdFailed("no appId or empty posId: " + posId);
                return;
            }
            View view = new View(activity);
            view.setOnClickListener(v -> listener.onAdClick());
            container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            listener.onAdShow();
            handler.postDelayed(() -> {
                container.removeView(view);
                listener.onAdClose();
            }, 1000);
        });
    }
}
