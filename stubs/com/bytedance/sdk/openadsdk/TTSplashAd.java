// Stand-in for the TT ad SDK's TTSplashAd (not served): a blank splash view whose time is over once shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = TTAdNative.blankView(context, () -> {
            if (listener != null) {
                listener.onAdShow(getSplashView(), 1);
                TTAdNative.MAIN.post(listener::onAdTimeOver);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
