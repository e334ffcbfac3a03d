// Stand-in for the TT ad SDK's TTAdNative (not served): a load fails through onError when the SDK has no
// app id or the slot no code id; otherwise a blank ad arrives on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int ERROR_NO_ID = 40001;

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static void load(AdSlot slot, ErrorCallback error, Runnable loaded) {
        MAIN.post(() -> {
            if (TTAdSdk.config == null || TextUtils.isEmpty(TTAdSdk.config.appId)) {
                error.onError(ERROR_NO_ID, "appId is empty");
            } else if (slot.codeId == null || slot.codeId.trim().isEmpty()) {
                error.onError(ERROR_NO_ID, "codeId is empty");
            } else {
                loaded.run();
            }
        });
    }

    private interface ErrorCallback {
        void onError(int code, String message);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        load(slot, listener::onError,
                () -> listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot))));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    /**
     * The timeout is ignored and onTimeout is never called here, whereas the SDK calls onTimeout
     * when the splash ad is not ready in time.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        load(slot, listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    static View blankView(Context context, Runnable onShown) {
        View view = new View(context) {
            private boolean shown;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                check();
            }

            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                check();
            }

            private void check() {
                if (!shown && isAttachedToWindow() && isShown()) {
                    shown = true;
                    MAIN.post(onShown);
                }
            }
        };
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    /**
     * Here a video needs no playback and no user step: show, complete and close run as three
     * back-to-back main-looper tasks, unlike the SDK, where close waits for the user.
     */
    static void play(Activity activity, Runnable show, Runnable end, Runnable close) {
        View view = new View(activity);
        view.setBackgroundColor(Color.BLACK);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        MAIN.post(show);
        MAIN.post(end);
        MAIN.post(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            close.run();
        });
    }
}
